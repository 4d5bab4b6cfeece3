/*
 * Factories for ShapeDrawables: solid or stroked rounded rectangles, a stroke-over-solid layer,
 * and ovals. Two View extensions set a rounded left-to-right or top-to-bottom gradient background
 * once the view's size is known. Every rounded shape takes an eight-float radii array of x/y
 * pairs, one pair per corner, starting at top-left and going clockwise.
 */
package hx.infrastructure.android.graphics

import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View

import androidx.core.view.OneShotPreDrawListener

/**
 * 创建纯色的圆角矩形
 */
fun roundColorDrawable(color: Int, radius: Float): ShapeDrawable {
    // Eight entries give every corner the same x and y radius.
    val outerRadii = FloatArray(8)
    for (index in 0 until 8) {
        outerRadii[index] = radius
    }
    return ShapeDrawable(RoundRectShape(outerRadii, null, null)).apply {
        paint.color = color
    }
}

/**
 * 创建指定外框和颜色的圆角矩形
 * @param color 圆角矩形颜色
 * @param radius 圆角半径
 * @param strokeWidth 外框宽度
 */
fun roundStrokeColorDrawable(color: Int, radius: Float, strokeWidth: Float): ShapeDrawable {
    val outerRadii = FloatArray(8)
    for (index in 0 until 8) {
        outerRadii[index] = radius
    }
    // Inner radii shrink by the stroke width so the inner curve follows the outer one. With radius
    // 10 and stroke 2, the inner radius is 8.
    val innerRadii = FloatArray(8)
    for (index in 0 until 8) {
        innerRadii[index] = radius - strokeWidth
    }
    // The RectF is an inset on each side. Only the ring between the outer edge and the inset hole
    // is painted.
    return ShapeDrawable(
        RoundRectShape(
            outerRadii,
            RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth),
            innerRadii
        )
    ).apply {
        paint.color = color
    }
}

/**
 * 创建指定个性化圆角的纯色矩形
 * @param color 圆角矩形颜色
 * @param leftTop 矩形左上角圆角半径
 * @param rightTop 矩形右上角圆角半径
 * @param leftBottom 矩形左下角圆角半径
 * @param rightBottom 矩形右下角圆角半径
 */
fun roundColorDrawable(
    color: Int,
    leftTop: Float,
    rightTop: Float,
    leftBottom: Float,
    rightBottom: Float
): ShapeDrawable {
    // The array runs clockwise (top-left, top-right, bottom-right, bottom-left), so the last two
    // parameters appear in swapped order here.
    val outerRadii = floatArrayOf(
        leftTop, leftTop, rightTop, rightTop, rightBottom,
        rightBottom, leftBottom, leftBottom
    )
    return ShapeDrawable(RoundRectShape(outerRadii, null, null)).apply {
        paint.color = color
    }
}

/**
 * 创建指定外框和内部纯色的圆角矩形
 * @param strokeColor 矩形外框颜色
 * @param solidColor 矩形内部颜色
 * @param radius 圆角半径
 * @param strokeWidth 外框宽度
 */
fun roundStrokeSolidColorDrawable(
    strokeColor: Int,
    solidColor: Int,
    radius: Float,
    strokeWidth: Float
): Drawable {
    val bgDrawable = roundStrokeColorDrawable(strokeColor, radius, strokeWidth)
    val solidDrawable = roundColorDrawable(solidColor, radius)
    // Layer 0 is drawn first, so the solid fill lies underneath and the stroke ring is painted
    // over its edge.
    return LayerDrawable(arrayOf(solidDrawable, bgDrawable))
}

/**
 * 设置指定View的背景为渐变图形，渐变方向为从左到右
 * @param colorStart 渐变起始颜色
 * @param colorEnd 渐变终点颜色
 * @param radius 圆角半径
 * @param wrap 实现复合Drawable的wrapper
 */
fun View.postSetRoundGradientDrawable(
    colorStart: Int, colorEnd: Int, radius: Float,
    wrap: ((drawable: ShapeDrawable) -> Drawable)? = null
) {
    // The listener runs once, just before the next draw, after layout has set width and height,
    // and then removes itself.
    OneShotPreDrawListener.add(this, object : Runnable {
        override fun run() {
            val outerRadii = FloatArray(8)
            for (index in 0 until 8) {
                outerRadii[index] = radius
            }
            val drawable = ShapeDrawable(RoundRectShape(outerRadii, null, null))
            // The gradient spans x from 0 to the view's width at run time. REPEAT only affects
            // pixels past that width.
            drawable.paint.shader = LinearGradient(
                0f, 0f, width.toFloat(), 0f,
                colorStart, colorEnd, Shader.TileMode.REPEAT
            )
            // wrap lets the caller put the shape inside another drawable, such as a layer or a
            // state list. Without it the shape becomes the background directly.
            background = wrap?.invoke(drawable) ?: drawable
        }
    })
}

/**
 * 设置指定View的背景为渐变图形，渐变方向为从上到下
 */
fun View.postSetRoundGradientDrawableVertical(
    colorStart: Int, colorEnd: Int, radius: Float,
    wrap: ((drawable: ShapeDrawable) -> Drawable)? = null
) {
    OneShotPreDrawListener.add(this, object : Runnable {
        override fun run() {
            val outerRadii = FloatArray(8)
            for (index in 0 until 8) {
                outerRadii[index] = radius
            }
            val drawable = ShapeDrawable(RoundRectShape(outerRadii, null, null))
            // Here the gradient spans y from 0 to the view's height instead.
            drawable.paint.shader = LinearGradient(
                0f, 0f, 0f, height.toFloat(),
                colorStart, colorEnd, Shader.TileMode.REPEAT
            )
            background = wrap?.invoke(drawable) ?: drawable
        }
    })
}

/**
 * 创建椭圆ShapeDrawable
 */
fun ovalColorDrawable(color: Int): ShapeDrawable {
    // The oval fills its bounds, so it is a circle only when those bounds are square.
    return ShapeDrawable(OvalShape()).apply {
        paint.color = color
    }
}
