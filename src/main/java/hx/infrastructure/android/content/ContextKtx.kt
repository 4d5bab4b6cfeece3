/*
 * Extension helpers on Context and Fragment for opening an activity by class, running code or
 * showing toasts on the main thread, and reading screen size. Every thread-sensitive helper
 * compares the current Looper with the main Looper, runs at once on a match and otherwise posts to
 * a Handler on the main Looper. Fragment toasts forward to the Context versions through activity
 * or else context, so a fragment with neither shows nothing.
 */
package hx.infrastructure.android.content

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.Fragment

//region [页面跳转]
/**
 * 打开页面
 */
fun Context.startActivity(cls: Class<*>) = startActivity(Intent(this, cls))

/**
 * 打开页面
 */
fun Fragment.startActivity(cls: Class<*>) =
    activity!!.startActivity(Intent(activity, cls))
//endregion

//region [主线程回调]
/**
 * 主线程回调
 */
fun runOnMain(block: () -> Unit) {
    // A thread without a looper gets null from myLooper(), which never matches, so it posts;
    // posted blocks run after runOnMain has returned.
    if (Looper.myLooper() == Looper.getMainLooper()) block()
    else Handler(Looper.getMainLooper()).post { block() }
}
//endregion

//region [Toast]
/**
 * Toast - 短消息
 * 增加了子线程调用,在主线程显示的功能
 * 使用 isLong 更改开关
 */
fun Context.toast(msg: String, isLong: Boolean = false) {
    // Same main-thread check as runOnMain, inlined, with both branches building an identical
    // toast.
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast.makeText(
            this, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
        ).show()
    } else {
        // The posted Runnable keeps a reference to this Context until the main thread runs it.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(
                this, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            ).show()
        }
    }
}

/**
 * Toast - 短消息
 * 增加了子线程调用,在主线程显示的功能
 * 使用 isLong 更改开关
 */
fun Fragment.toast(msg: String, isLong: Boolean = false) {
    (activity ?: context)?.toast(msg, isLong)
}

/**
 * Toast - 自定义View短消息
 * 增加了子线程调用,在主线程显示的功能
 * 使用 isLong 更改开关
 */
fun Context.toast(view: View, isLong: Boolean = false, center: Boolean = false) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
        Toast(this).apply {
            setView(view)
            duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
            // Offsets 0, 0 place the toast exactly at the center; without center the toast keeps
            // its default position.
            if (center) setGravity(Gravity.CENTER, 0, 0)
        }.show()
    } else {
        Handler(Looper.getMainLooper()).post {
            Toast(this).apply {
                setView(view)
                duration = if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
                if (center) setGravity(Gravity.CENTER, 0, 0)
            }.show()
        }
    }
}

/**
 * Toast - 自定义View短消息
 * 增加了子线程调用,在主线程显示的功能
 * 使用 isLong 更改开关
 */
fun Fragment.toast(view: View, isLong: Boolean = false, center: Boolean = false) {
    (activity ?: context)?.toast(view, isLong, center)
}
//endregion

//region [获取屏幕参数]
/**
 * 获取屏幕宽度px
 */
val Context.screenWidth: Int
    get() = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.let {
        // A new DisplayMetrics is filled on each read, so the value tracks the current display
        // state.
        val dm = DisplayMetrics()
        it.getMetrics(dm)
        dm.widthPixels
    }

/**
 * 获取屏幕高度px
 */
val Context.screenHeight: Int
    get() = (this.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.let {
        val dm = DisplayMetrics()
        it.getMetrics(dm)
        dm.heightPixels
    }

/**
 * 屏幕比例
 */
val Context.screenRatio: Double
    get() = (getSystemService(Context.WINDOW_SERVICE) as WindowManager).run {
        val point = Point()
        defaultDisplay.getRealSize(point)
        // Width over height from the real size, e.g. 1080 x 2340 gives about 0.4615; portrait
        // gives below 1, landscape above 1.
        return@run point.x.toDouble() / point.y.toDouble()
    }
//endregion
