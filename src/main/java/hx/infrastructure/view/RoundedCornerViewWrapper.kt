package hx.infrastructure.view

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
import androidx.annotation.RequiresApi

import hx.infrastructure.R

/**
 * Rounds the corners of both this view's own drawing (draw) and its children (dispatchDraw), using
 * rcvw_radius; a missing attribute leaves radius 0, giving square corners.
 */
class RoundedCornerViewWrapper(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    private val paint: Paint
    private val rect: RectF
    private val path: Path
    private var radius: Float = 0.0f

    init {
        paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // DST_OUT clears the already drawn pixels the path covers. Below API 28 the path is
            // filled inversely, so everything outside the rounded rect turns transparent.
            xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        }
        rect = RectF()
        path = Path()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerViewWrapper)
        radius = typedArray.getDimension(R.styleable.RoundedCornerViewWrapper_rcvw_radius, radius)
        typedArray.recycle()
    }

    override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        // rect follows the view bounds; before the first layout it is empty, so the layer and path
        // are empty too.
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
    }

    // Below API 28 the corners are masked with DST_OUT on an offscreen layer, from 28 on the path is clipped.
    override fun dispatchDraw(canvas: Canvas) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            _dispatchDraw(canvas)
        } else {
            _dispatchDrawV28(canvas)
        }
    }

    override fun draw(canvas: Canvas) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            _draw(canvas)
        } else {
            _draw28(canvas)
        }
    }

    private fun _draw(canvas: Canvas) {
        // The offscreen layer confines the DST_OUT mask to this view's pixels; without it the mask
        // would also erase what lies beneath.
        canvas.saveLayer(rect, null)
        super.draw(canvas)
        setupPath()
        path.fillType = Path.FillType.INVERSE_WINDING
        canvas.drawPath(path, paint)
        canvas.restore()
    }

    @RequiresApi(Build.VERSION_CODES.P)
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

    @RequiresApi(Build.VERSION_CODES.P)
    private fun _dispatchDrawV28(canvas: Canvas) {
        canvas.save()
        setupPath()
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    private fun setupPath() {
        // addRoundRect appends, so the path must be cleared or it grows on every frame.
        path.reset()
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
    }
}
