/*
 * Extension helpers for activities and fragments. Two of them set system UI visibility flags on
 * the window's decor view, either to hide the bars or to draw content under a colored status bar.
 * The other two start an activity from a class object through an explicit intent.
 */
package hx.infrastructure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import androidx.annotation.ColorInt
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

@UiThread
fun Activity.fullScreen() {
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN
}

@UiThread
fun Activity.fullscreenWithSystemBar(
    @ColorInt color: Int = ContextCompat.getColor(this, android.R.color.transparent),
    lightStatusBar: Boolean = true
) {
    val decorView = window.decorView
    // These flags let content extend under a still-visible status bar. The light-status-bar flag
    // exists only from API 23, hence the version check.
    var flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        if (lightStatusBar) {
            flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
    }
    window.statusBarColor = color
    decorView.systemUiVisibility = flags
}

fun Context.startActivity(cls: Class<*>) {
    this.startActivity(
        Intent(this, cls)
    )
}

fun Fragment.startActivity(cls: Class<*>) {
    // The elvis throw fires only when the fragment has no activity, since startActivity itself
    // returns Unit.
    this.activity?.startActivity(
        Intent(this.activity, cls)
    ) ?: throw NullPointerException()
}
