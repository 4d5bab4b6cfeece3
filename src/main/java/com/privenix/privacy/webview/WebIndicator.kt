package com.privenix.privacy.webview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import android.widget.FrameLayout
import com.privenix.privacy.utils.UiUtil

/**
 * Thin page-load bar drawn at the top of a web container; its width follows the progress 0..100.
 */
class WebIndicator(context: Context) : View(context) {

    private val paint = Paint()
    private var progress = 0

    fun setColor(color: Int) {
        paint.color = color
    }

    fun defaultLayoutParams(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, UiUtil.dip2px(context, 3f).toInt())

    fun reset() = setProgress(0)

    fun show() {
        visibility = VISIBLE
    }

    fun setProgress(value: Int) {
        progress = value
        invalidate()
    }

    fun hide() {
        visibility = GONE
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawRect(0f, 0f, width * progress / 100f, height.toFloat(), paint)
    }
}
