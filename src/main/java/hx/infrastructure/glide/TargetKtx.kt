/*
 * Helpers that turn a view into a Glide target whose results go to a callback, which decides where
 * the drawable lands. viewTarget and viewTargetOmitPadding differ in base class and in which clear
 * hook they override. On clear, both pass the placeholder to the callback, or wipe the background
 * and ImageView image when there is none. backgroundTarget, foregroundTarget and buttonTarget are
 * fixed callbacks built on these two.
 */
package hx.infrastructure.glide

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition
import hx.infrastructure.glide.target.DefaultCustomViewTarget
import hx.infrastructure.glide.target.ViewTargetOmitPadding
import hx.infrastructure.graphics.clickFeedback

/**
 * 导出一个 Target，加载结果交给 onReady 处理
 */
fun <T : View> T.viewTarget(onReady: (T, Drawable) -> Unit):
        DefaultCustomViewTarget = object : DefaultCustomViewTarget(this) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        onReady(this@viewTarget, resource)
    }

    override fun onResourceCleared(placeholder: Drawable?) {
        super.onResourceCleared(placeholder)
        // A cleared request with a placeholder goes through onReady like a result, so background
        // targets show the placeholder; without a placeholder the view is emptied.
        placeholder?.let { onReady(this@viewTarget, it) } ?: kotlin.run {
            val view: View = this@viewTarget
            view.background = null
            if (view is ImageView) view.setImageResource(0)
        }
    }
}

/**
 * 导出一个 Target，加载结果交给 onReady 处理，
 * Button 的加载默认忽略填充
 */
fun <T : View> T.viewTargetOmitPadding(onReady: (T, Drawable) -> Unit):
        ViewTargetOmitPadding<T, Drawable> = object : ViewTargetOmitPadding<T, Drawable>(this) {

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        onReady(this@viewTargetOmitPadding, resource)
    }

    override fun onLoadCleared(placeholder: Drawable?) {
        super.onLoadCleared(placeholder)
        // Same clearing rule as viewTarget, reached through this base class's onLoadCleared hook.
        placeholder?.let { onReady(this@viewTargetOmitPadding, it) } ?: kotlin.run {
            val view: View = this@viewTargetOmitPadding
            view.background = null
            if (view is ImageView) view.setImageResource(0)
        }
    }
}

/**
 * 导出一个 Background Target
 */
fun <T : View> T.backgroundTarget(wrap: ((Drawable) -> Drawable)? = null): Target<Drawable> =
        if (this is Button) viewTargetOmitPadding { t, resource ->
            val drawable = resource.clickFeedback(context)
            // A Button gets click feedback added first, then the wrapper applied to that result.
            // Other views get only the wrapper, or the raw drawable when wrap is null.
            t.background = (wrap?.invoke(drawable)) ?: drawable
        } else viewTarget { t, resource ->
            t.background = (wrap?.invoke(resource)) ?: resource
        }

/**
 * 导出一个 FrameLayout Foreground Target
 */
fun <T : FrameLayout> T.foregroundTarget(): DefaultCustomViewTarget =
        viewTarget { t, resource -> t.foreground = resource }


/**
 * 加载结果加上点击反馈后设为背景，忽略填充
 */
fun <T : View> T.buttonTarget(context: Context):
        ViewTargetOmitPadding<T, Drawable> = viewTargetOmitPadding { t, resource ->
    t.background = resource.clickFeedback(context)
}
