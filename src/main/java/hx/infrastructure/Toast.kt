/*
 * Top-level toast entry points that build a ToastBlock over the application context, configure it
 * through a receiver block and show it on the main thread, posting there when called from another
 * thread.
 */
package hx.infrastructure

import android.os.Handler
import android.os.Looper
import androidx.annotation.AnyThread
import androidx.annotation.UiThread
import hx.infrastructure.app.application

@UiThread
fun toast(block: ToastBlock.() -> Unit): Unit {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        ToastBlock(application).apply(block).build()
    } else {
        Handler(Looper.getMainLooper()).post {
            ToastBlock(application).apply(block).build()
        }
    }
}

@UiThread
fun toast(msg: String, block: ToastBlock.() -> Unit): Unit {
    toast {
        // text(msg) returns the same builder, so the caller's block runs on it after the message
        // is set and can still override it.
        block(
            text(msg)
        )
    }
}

@UiThread
fun toast(msg: String, isLong: Boolean, block: ToastBlock.() -> Unit): Unit {
    toast {
        block(
            text(msg).let {
                if (isLong) it.long() else it.short()
            }
        )
    }
}

@UiThread
fun toast(msg: String, isLong: Boolean = false): Unit {
    toast(msg, isLong) {}
}

@AnyThread
fun runOnMain(block: () -> Unit): Unit {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        block()
    } else {
        Handler(Looper.getMainLooper()).post {
            block()
        }
    }
}
