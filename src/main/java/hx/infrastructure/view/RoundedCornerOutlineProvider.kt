/*
 * Gives a view a rounded-rectangle outline: its bounds grown by the insets, with a fixed alpha.
 * default uses radius 0 and no insets.
 */
package hx.infrastructure.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

class RoundedCornerOutlineProvider(
    private val radius: Float = 0f,
    private val alpha: Float = 0.2f,
    private val insetL: Int = 0,
    private val insetT: Int = 0,
    private val insetR: Int = 0,
    private val insetB: Int = 0
) :
    ViewOutlineProvider() {

    override fun getOutline(view: View, outline: Outline) {
        val width = view.width
        val height = view.height
        // A radius of 0 means half the smaller side, using integer division, which gives pill or
        // circle shapes: 200 by 81 gives 40.
        val r = if (radius == 0f) (minOf(width, height) / 2).toFloat() else radius
        outline.setRoundRect(
            -insetL, -insetT,
            width + insetR, height + insetB,
            r
        )
        outline.alpha = alpha
    }

    companion object {
        val default: RoundedCornerOutlineProvider = RoundedCornerOutlineProvider()
    }
}
