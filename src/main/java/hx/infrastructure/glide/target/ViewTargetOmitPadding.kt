package hx.infrastructure.glide.target

import android.view.View
import androidx.core.view.OneShotPreDrawListener
import com.bumptech.glide.request.target.SizeReadyCallback
import com.bumptech.glide.request.target.ViewTarget

/**
 * A ViewTarget that asks Glide for the view's full size, padding not subtracted, since the result
 * becomes the view's background.
 */
@Suppress("DEPRECATION")
abstract class ViewTargetOmitPadding<T : View, Z>(view: T) : ViewTarget<T, Z>(view) {

    override fun getSize(cb: SizeReadyCallback) {
        if (view.width > 0 && view.height > 0) {
            cb.onSizeReady(view.width, view.height)
        } else {
            // Not laid out yet: wait for the next draw.
            OneShotPreDrawListener.add(view) { getSize(cb) }
        }
    }
}
