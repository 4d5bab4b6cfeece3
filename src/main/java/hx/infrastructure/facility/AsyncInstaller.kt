/*
 * Runs a subclass's install once: installAsync checks an atomic flag, then checks it again under a
 * lock before calling doInstall and then joinInstall.
 */
package hx.infrastructure.facility

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 用于异步安装，不可重复触发
 */
abstract class AsyncInstaller {

    private val installed = AtomicBoolean(false)

    val isInstalled: Boolean get() = installed.get()

    /** 异步安装，不可重复调用 */
    fun installAsync() {
        if (installed.get()) {
            return
        }

        synchronized(installed) {
            if (installed.get()) {
                return
            }

            doInstall()
            joinInstall()

            // If either step throws, the flag stays false and a later call tries the install
            // again.
            installed.set(true)
        }
    }

    /** 执行初始化 */
    protected abstract fun doInstall()

    /** 等待初始化完成 */
    abstract fun joinInstall()
}
