package hx.infrastructure.glide.target

import android.graphics.drawable.Drawable
import android.view.View

import com.bumptech.glide.request.transition.Transition

class BackgroundViewTarget(view: View) : DefaultCustomViewTarget(view) {
    /**
     * The transition is ignored, so the drawable becomes the background at once, with no
     * animation.
     */
    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
        view.background = resource
    }

    /**
     * Glide may reuse the cleared bitmap, so the background falls back to the placeholder.
     */
    override fun onResourceCleared(placeholder: Drawable?) {
        view.background = placeholder
    }
}
