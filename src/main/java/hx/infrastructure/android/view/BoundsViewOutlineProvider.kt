/*
 * Gives a view a rectangular outline that matches its bounds, grown outward by each side's inset,
 * with a fixed alpha; default is one shared instance with zero insets and alpha 0.2.
 */
package hx.infrastructure.android.view

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * [ViewOutlineProvider] that matches the view bounds
 */
class BoundsViewOutlineProvider(
  private val alpha: Float = 0.2f,
  private val insetL: Int = 0,
  private val insetT: Int = 0,
  private val insetR: Int = 0,
  private val insetB: Int = 0
) : ViewOutlineProvider() {

  override fun getOutline(view: View, outline: Outline) {
    // Left and top are negated so that a positive inset grows the outline outward on every side:
    // insetL = 4 on a 100-wide view gives x from -4 to 100.
    outline.setRect(-insetL, -insetT, view.width + insetR, view.height + insetB)
    outline.alpha = alpha
  }

  companion object {
    val default: BoundsViewOutlineProvider = BoundsViewOutlineProvider()
  }
}
