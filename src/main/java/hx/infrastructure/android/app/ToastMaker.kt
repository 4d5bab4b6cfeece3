/*
 * Shows toasts through the Application context, always on the main thread. The overloads funnel
 * into the three-argument toast, which checks the calling thread and posts to a Handler on the
 * main looper when it is not the main thread. innerToast then builds the toast and shows it.
 */
package hx.infrastructure.android.app

import android.app.Application
import android.os.Handler
import android.view.Gravity
import android.widget.Toast

/**
 * Toast生成器。
 */
class ToastMaker(private val app: Application) {
    /**
     * 自定义Toast。
     */
    fun toast(msg: String, isLong: Boolean = false) {
        toast(msg, isLong, Gravity.BOTTOM)
    }

    /**
     * 自定义Toast。
     */
    fun toast(msg: String, isLong: Boolean = false, gravity: Int = Gravity.BOTTOM) {
        if (Thread.currentThread() == app.mainLooper.thread) {
            innerToast(msg, isLong, gravity)
        } else {
            Handler(app.mainLooper).post {
                innerToast(msg, isLong, gravity)
            }
        }
    }

    /**
     * 自定义Toast。
     */
    fun toast(throwable: Throwable, isLong: Boolean = false) {
        // A throwable with a null message shows the fixed fallback text instead.
        toast(throwable.message ?: "异常", isLong)
    }

    private fun innerToast(msg: String, isLong: Boolean, gravity: Int) {
        with(
            Toast.makeText(
                app,
                msg,
                if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            )
        ) {
            // Zero x and y offsets place the toast exactly at the given gravity.
            this.setGravity(gravity, 0, 0)
            this.show()
        }
    }
}
