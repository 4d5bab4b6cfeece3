/*
 * Gives a view a rectangular outline: its bounds pushed outward by each inset, with a fixed alpha.
 * default is one shared instance with zero insets and alpha 0.2.
 */
package hx.infrastructure.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class BoundsViewOutlineProvider(
    private val alpha: Float = 0.2f,
    private val insetL: Int = 0,
    private val insetT: Int = 0,
    private val insetR: Int = 0,
    private val insetB: Int = 0
) :
    ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        // The left and top insets are negated so that positive values grow the rectangle past
        // every edge.
        outline.setRect(-insetL, -insetT, view.width + insetR, view.height + insetB)
        outline.alpha = alpha
    }

    companion object {
        val default: BoundsViewOutlineProvider = BoundsViewOutlineProvider()
    }
}
