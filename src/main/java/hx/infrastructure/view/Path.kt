/*
 * Traces clockwise a w by h rectangle pushed outward by each inset edge, cutting each corner with
 * a quarter-circle arc of its radius. The path is reset first, and the same Path is returned for
 * chaining. A null inset uses a shared zeroed rectangle, so nothing grows, and arc bounds use a
 * rectangle reused per thread. For example, w=100 and radiusRightTop=10 give a top edge ending at
 * x=90. Its arc sits in (80,0,100,20), sweeping from 270° to 0° and ending at (100,10).
 */
package hx.infrastructure.view

import android.graphics.Path
import android.graphics.RectF
import kotlin.concurrent.getOrSet

private val tempRectThreadLocal = ThreadLocal<RectF>()
private val emptyRectF = RectF()
private val tempRect: RectF
    get() = tempRectThreadLocal.getOrSet {
        RectF()
    }

fun Path.roundedRect(
    w: Float,
    h: Float,
    radiusLeftTop: Float = 0f,
    radiusRightTop: Float = 0f,
    radiusLeftBottom: Float = 0f,
    radiusRightBottom: Float = 0f,
    inset: RectF? = null
): Path {
    val rect = inset ?: emptyRectF.apply { setEmpty() }
    reset()
    moveTo(-rect.left + radiusLeftTop, -rect.top)
    lineTo(rect.right + w - radiusRightTop, -rect.top)

    tempRect.set(
        rect.right + w - radiusRightTop * 2,
        -rect.top,
        rect.right + w,
        -rect.top + radiusRightTop * 2
    )
    arcTo(tempRect, 270f, 90f)

    lineTo(rect.right + w, rect.bottom + h - radiusRightBottom)

    tempRect.set(
        rect.right + w - radiusRightBottom * 2,
        rect.bottom + h - radiusRightBottom * 2,
        w + rect.right,
        rect.bottom + h
    )
    arcTo(tempRect, 0f, 90f)

    lineTo(radiusLeftBottom - rect.left, rect.bottom + h)

    tempRect.set(
        -rect.left,
        rect.bottom + h - radiusLeftBottom * 2,
        -rect.left + radiusLeftBottom * 2,
        h + rect.bottom
    )
    arcTo(tempRect, 90f, 90f)

    lineTo(-rect.left, radiusLeftTop - rect.top)

    tempRect.set(
        -rect.left,
        -rect.top,
        -rect.left + radiusLeftTop * 2,
        -rect.top + radiusLeftTop * 2
    )
    arcTo(tempRect, 180f, 90f)

    close()
    return this
}
