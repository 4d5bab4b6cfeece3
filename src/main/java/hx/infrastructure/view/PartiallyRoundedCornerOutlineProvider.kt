/*
 * Gives a view an outline with a separate radius per corner, built by Path.roundedRect and set as
 * a convex path. Zero-size views get only the alpha. A failure from setConvexPath is rethrown as
 * an IllegalArgumentException carrying the view size, whose cause holds this provider's settings.
 */
package hx.infrastructure.view

import android.graphics.Outline
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import android.view.ViewOutlineProvider

class PartiallyRoundedCornerOutlineProvider(
    private val alpha: Float = 0.2f,
    private val radiusLeftTop: Float = 0f,
    private val radiusRightTop: Float = 0f,
    private val radiusLeftBottom: Float = 0f,
    private val radiusRightBottom: Float = 0f,
    private val inset: RectF? = null
) :
    ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        // Alpha is set before the size check, so it applies even when no shape is set.
        outline.alpha = alpha
        val width = view.width
        val height = view.height
        if (width == 0 || height == 0) {
            return
        }
        val path = Path().roundedRect(
            width.toFloat(),
            height.toFloat(),
            radiusLeftTop, radiusRightTop, radiusLeftBottom, radiusRightBottom,
            inset
        )
        try {
            outline.setConvexPath(path)
        } catch (e: Exception) {
            throw IllegalArgumentException(
                "PartiallyRoundedCornerOutlineProvider: w=${width},h=$height",
                cause.actualCause(e)
            )
        }
    }

    /**
     * The message is built once, from the constructor values. This single instance is reused as
     * the cause on every failure, and each call to actualCause overwrites the stored exception.
     */
    private val cause = object : IllegalArgumentException(
        "PartiallyRoundedCornerOutlineProvider:alpha=$alpha,rLT=$radiusLeftTop,rRT=$radiusRightTop,rLB=$radiusLeftBottom,rRB=$radiusRightBottom,inset=$inset"
    ) {

        private var actualCause: Throwable? = null

        fun actualCause(t: Throwable): IllegalArgumentException {
            this.actualCause = t
            return this
        }

        // getCause reports the most recently stored exception, so stack traces show the message
        // with the view size, then these settings, then the original error.
        override val cause: Throwable?
            get() = actualCause ?: super.cause
    }
}
