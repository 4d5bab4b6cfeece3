package hx.infrastructure.android.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Provide view outline for rounded corner view
 * @param radius The radius for the corner rounding. If radius is provided, corner rounding will be
 * based on this value. If r is 0(default) then corner will be oval shapes.
 *
 */
class RoundedCornerOutlineProvider(
  private val radius: Float = 0f,
  private val alpha: Float = 0.2f,
  private val insetL: Int = 0,
  private val insetT: Int = 0,
  private val insetR: Int = 0,
  private val insetB: Int = 0
) : ViewOutlineProvider() {

  override fun getOutline(view: View, outline: Outline) {
    val w = view.width
    val h = view.height
    val r = if (this.radius == 0f) (minOf(w, h) / 2).toFloat() else radius
    outline.setRoundRect(-insetL, -insetT, w + insetR, h + insetB, r)
    outline.alpha = alpha
  }

  companion object {
    val default = RoundedCornerOutlineProvider()
  }
}
