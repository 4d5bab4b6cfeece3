package hx.infrastructure.glide.target

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition

/**
 * Every callback does nothing, so a failed load or a clear leaves the view as it is. Subclasses
 * override only what they need; one that shows the resource drops it in onResourceCleared.
 */
open class DefaultCustomViewTarget(view: View) : CustomViewTarget<View, Drawable>(view) {
    override fun onLoadFailed(errorDrawable: Drawable?) {}

    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {}

    override fun onResourceCleared(placeholder: Drawable?) {}
}
