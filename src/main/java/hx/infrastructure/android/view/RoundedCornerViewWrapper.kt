/*
 * Rounds the corners of everything this frame draws, both its own background and its children,
 * using the radius from the rcvw_radius attribute (0 if unset). Both draw and dispatchDraw branch
 * on API level. From API 28 the canvas is clipped to the rounded path. Below that, drawing goes
 * into a layer whose corners are then erased. onSizeChanged must fill rect before drawing, and
 * each pass rebuilds path from it.
 */
package hx.infrastructure.android.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.os.Build
import android.util.AttributeSet
import android.widget.FrameLayout
import hx.infrastructure.R

/**
 * Provide the children view with rounded corner.
 */
class RoundedCornerViewWrapper(context: Context, attributeSet: AttributeSet) : FrameLayout(context, attributeSet) {

  // Below API 28 the corners are cleared by drawing the area outside the rounded rect with
  // DST_OUT: a draw only touches the pixels it covers, so DST_IN inside the path would keep them.
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
  }
  private val rect = RectF()
  private val path = Path()
  private var radius: Float

  init {
    // The first apply returns the TypedArray, so the second apply recycles it only after the
    // radius has been read.
    context.obtainStyledAttributes(attributeSet, R.styleable.RoundedCornerViewWrapper).apply {
      radius = getDimension(R.styleable.RoundedCornerViewWrapper_rcvw_radius, 0f)
    }.apply { recycle() }
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    // The layer bounds and the rounded path both come from rect, so rect stays empty until the
    // first size change.
    rect.set(0f, 0f, w.toFloat(), h.toFloat())
  }

  override fun dispatchDraw(canvas: Canvas) {
    when {
      Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> _dispatchDraw(canvas)
      else -> _dispatchDrawV28(canvas)
    }
  }

  override fun draw(canvas: Canvas) {
    when {
      Build.VERSION.SDK_INT < Build.VERSION_CODES.P -> _draw(canvas)
      else -> _draw28(canvas)
    }
  }

  private fun _draw(canvas: Canvas) {
    // The offscreen layer keeps the DST_OUT erase on this view's own pixels and leaves the content
    // already behind it on the canvas untouched.
    canvas.saveLayer(rect, null)
    super.draw(canvas)
    setupPath()
    // With the inverse fill, drawPath covers everything outside the rounded rect, which is only
    // the corners.
    path.fillType = Path.FillType.INVERSE_WINDING
    canvas.drawPath(path, paint)
    canvas.restore()
  }

  private fun _draw28(canvas: Canvas) {
    canvas.save()
    setupPath()
    canvas.clipPath(path)
    super.draw(canvas)
    canvas.restore()
  }

  private fun _dispatchDraw(canvas: Canvas) {
    canvas.saveLayer(rect, null)
    super.dispatchDraw(canvas)
    setupPath()
    path.fillType = Path.FillType.INVERSE_WINDING
    canvas.drawPath(path, paint)
    canvas.restore()
  }

  private fun _dispatchDrawV28(canvas: Canvas) {
    canvas.save()
    setupPath()
    canvas.clipPath(path)
    super.dispatchDraw(canvas)
    canvas.restore()
  }

  private fun setupPath() {
    path.reset()
    path.addRoundRect(rect, radius, radius, Path.Direction.CW)
  }
}
