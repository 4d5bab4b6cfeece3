package hx.infrastructure.facility

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用于同步安装，只执行一次
 */
abstract class Installer {

    private val installed = AtomicBoolean(false)

    val isInstalled: Boolean get() = installed.get()

    /** 同步安装，重复调用无效 */
    fun install() {
        if (installed.get()) {
            return
        }

        synchronized(installed) {
            if (installed.get()) {
                return
            }

            doInstall()

            // If doInstall throws, a later call retries.
            installed.set(true)
        }
    }

    /** 执行初始化 */
    protected abstract fun doInstall()
}
