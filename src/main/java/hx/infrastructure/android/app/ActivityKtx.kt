/*
 * Extension functions on Activity that draw content behind the system bars, hide the bars, launch
 * an APK installer, or move a view down by the status bar's height. The flag setters assign
 * decorView.systemUiVisibility outright, so any flags set earlier are replaced. The four adjust
 * functions act only on API 23 and later, where they install a WindowInsets listener on the given
 * view, replacing any listener it had. The plain versions consume the system window insets, while
 * the WithoutConsumed versions pass them on unchanged.
 */
package hx.infrastructure.android.app

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

/**
 * Hides both the status bar and the navigation bar and lays content out beneath them. With
 * IMMERSIVE_STICKY, a swipe shows the bars only for a moment, then they hide again on their own.
 */
fun Activity.fullScreen() {
    val option =
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    val decorView = window.decorView
    decorView.systemUiVisibility = option
}

/**
 * The color defaults to transparent. LIGHT_STATUS_BAR requests dark status bar icons, but it
 * exists only from API 23, so older devices, or a false lightStatusBar, get the layout flags
 * alone.
 */
fun Activity.fullscreenWithSystemBar(
    @ColorInt color: Int = ContextCompat.getColor(this, android.R.color.transparent),
    lightStatusBar: Boolean = true
) {

    val option = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && lightStatusBar) {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    window.statusBarColor = color
    window.decorView.systemUiVisibility = option
}

/**
 * The read grant on API 24 and later lets the installer read a content Uri. The
 * queryIntentActivities check stops startActivity from throwing when nothing can open the file; in
 * that case the call does nothing.
 */
fun Activity.installAPK(fileUri: Uri) {
    val intent = Intent(Intent.ACTION_VIEW)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
    intent.setDataAndType(
            fileUri,
            "application/vnd.android.package-archive"
    )
    val resInfoList =
            packageManager.queryIntentActivities(intent, 0)
    if (resInfoList.size > 0) {
        startActivity(intent)
    }
}

/**
 * Behaves like fullscreenWithSystemBar with lightStatusBar fixed to true.
 */
@Deprecated("rename", ReplaceWith("fullscreenWithSystemBar(color)"))
fun Activity.enableDrawingStatusBar(
        @ColorInt color: Int = ContextCompat.getColor(
                this,
                android.R.color.transparent
        )
) {
    val option = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    } else {
        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    window.statusBarColor = color
    window.decorView.systemUiVisibility = option
}

@Deprecated("too complex")
fun Activity.adjustContentPaddingWithStatusBarHeight(view: View, incremental: Boolean = true) {
    // Below API 23 no listener is set and the view keeps its padding.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val paddingTop = view.paddingTop
        view.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
                // With incremental, the inset is added to the top padding the view had when the
                // listener was set, e.g. 8 + 24 = 32 on every dispatch; otherwise the top padding
                // becomes exactly 24. Left, right and bottom padding are set to 0.
                view.setPadding(
                        0,
                        if (incremental) paddingTop + insets.systemWindowInsetTop else insets.systemWindowInsetTop,
                        0,
                        0
                )
                // The consumed insets carry zero system window insets, so views reached later in
                // the dispatch do not pad for the status bar again.
                return insets.consumeSystemWindowInsets()
            }
        })
    }
}

@Deprecated("too complex")
fun Activity.adjustContentMarginWithStatusBarHeight(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        view.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            // The top margin before any inset, taken at the first dispatch, so that later
            // dispatches set the same margin instead of adding the inset again.
            private var baseTopMargin: Int? = null

            override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
                // The cast fails when the view's layout params are not MarginLayoutParams.
                with(view.layoutParams as ViewGroup.MarginLayoutParams) {
                    // For example, a base top margin of 16 and an inset of 24 give 40 on every
                    // dispatch, even when an earlier dispatch already wrote 40.
                    setMargins(
                            leftMargin,
                            (baseTopMargin ?: topMargin.also { baseTopMargin = it }) + insets.systemWindowInsetTop,
                            rightMargin,
                            bottomMargin
                    )
                    // Assigning layoutParams back requests a new layout; setMargins alone only
                    // changes the fields.
                    view.layoutParams = this
                }
                return insets.consumeSystemWindowInsets()
            }
        })
    }
}

@Deprecated("too complex")
fun Activity.adjustContentPaddingWithStatusBarHeightWithoutConsumed(
    view: View
) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        val paddingTop = view.paddingTop
        view.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
                // Unlike the consuming padding version, this one keeps the left, right and bottom
                // padding. The top padding is rebuilt from the value captured before the listener
                // was set, so repeated dispatches do not add the inset twice.
                view.setPadding(
                        view.paddingLeft,
                        paddingTop + insets.systemWindowInsetTop,
                        view.paddingRight,
                        view.paddingBottom
                )
                // The insets are returned untouched, so views dispatched after this one also see
                // the status bar height.
                return insets
            }
        })
    }
}

@Deprecated("too complex")
fun Activity.adjustContentMarginWithStatusBarHeightWithoutConsumed(view: View) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        view.setOnApplyWindowInsetsListener(object : View.OnApplyWindowInsetsListener {
            // The top margin before any inset, taken at the first dispatch, so that later
            // dispatches set the same margin instead of adding the inset again.
            private var baseTopMargin: Int? = null

            override fun onApplyWindowInsets(v: View?, insets: WindowInsets): WindowInsets {
                // As in the consuming margin version, the cast fails when the layout params are
                // not MarginLayoutParams, and the top margin is recomputed from the first-seen
                // base, e.g. 16 + 24 = 40.
                with(view.layoutParams as ViewGroup.MarginLayoutParams) {
                    setMargins(
                            leftMargin,
                            (baseTopMargin ?: topMargin.also { baseTopMargin = it }) + insets.systemWindowInsetTop,
                            rightMargin,
                            bottomMargin
                    )
                    view.layoutParams = this
                }
                // Nothing is consumed here, so other views can apply the same inset as well.
                return insets
            }
        })
    }
}
