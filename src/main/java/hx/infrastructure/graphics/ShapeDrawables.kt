/*
 * Factory functions for solid, outlined, layered, gradient and oval ShapeDrawables, plus View
 * extensions that set a rounded gradient background. RoundRectShape takes eight radii, an x and y
 * pair for each corner, starting at top-left and going clockwise. The gradient helpers wait for
 * the view's first pre-draw, when its width or height is known, and only then build the drawable.
 */
package hx.infrastructure.graphics

import android.graphics.LinearGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.graphics.drawable.shapes.RoundRectShape
import android.view.View
import androidx.annotation.ColorInt
import androidx.core.view.OneShotPreDrawListener

// --------- ----------------------------通用------------------------------------
/**
 * 圆角纯色drawable
 */
fun roundColorDrawable(@ColorInt color: Int, radius: Float): ShapeDrawable {
    // One value repeated eight times gives every corner the same circular radius.
    val outerRadii = FloatArray(8) { radius }
    return ShapeDrawable(RoundRectShape(outerRadii, null, null)).apply {
        paint.color = color
    }
}
/**
 * 圆角纯色(空心)drawable
 */
fun roundStrokeColorDrawable(@ColorInt color: Int, radius: Float, strokeWidth: Float): ShapeDrawable {
    val outerRadii = FloatArray(8) { radius }
    // Inner corners shrink by the stroke width so they stay concentric with the outer ones. For
    // example, radius 10 with stroke 2 gives an inner radius of 8.
    val innerRadii = FloatArray(8) { radius -strokeWidth }
    // The inset RectF cuts a hole strokeWidth in from every edge, so only a ring of that width is
    // filled.
    return ShapeDrawable(RoundRectShape(outerRadii, RectF(strokeWidth, strokeWidth, strokeWidth, strokeWidth), innerRadii)).apply {
        paint.color = color
    }
}



/**
 *  个别圆角纯色Drawable
 * @param leftTop 左上半径
 * @param rightTop 右上半径
 * @param leftBottom 左下半径
 * @param rightBottom 右下半径
 */
fun roundColorDrawable(color: Int, leftTop: Float, rightTop: Float, leftBottom: Float, rightBottom: Float): ShapeDrawable {
    // The shape expects corners in clockwise order, so bottom-right comes before bottom-left here
    // even though the parameters list them the other way.
    val outerRadii = floatArrayOf(
        leftTop, leftTop,
        rightTop, rightTop,
        rightBottom, rightBottom,
        leftBottom, leftBottom
    )
    return ShapeDrawable(RoundRectShape(outerRadii, null, null)).apply {
        paint.color = color
    }
}
/**
 * 圆角带描边纯色图层Drawable
 * @param strokeColor 描边颜色
 * @param solidColor 填充颜色
 * @param radius 圆角半径
 * @param strokeWidth 描边宽度
 */
fun roundStrokeSolidColorDrawable(strokeColor:Int,solidColor:Int,radius: Float,strokeWidth:Float): Drawable {
    val strokeDr = roundStrokeColorDrawable(strokeColor, radius, strokeWidth)
    val solidDr = roundColorDrawable(solidColor, radius)
    // LayerDrawable paints in array order, so the fill lies under the outline.
    return LayerDrawable(arrayOf(solidDr,strokeDr))
}

////////////////////////////////渐变色drawable
/**
 * 圆角渐变（水平）色drawable
 * @param colorStart 渐变开始颜色
 * @param colorEnd 渐变结束颜色
 * @param radius 圆角半径
 * @param wrap Drawable包装函数
 */
fun View.postSetRoundGradientDrawable(@ColorInt colorStart: Int, @ColorInt colorEnd: Int, radius: Float,wrap:((ShapeDrawable)->Drawable)? = null) {
    //View在预绘制时获取控件宽
    OneShotPreDrawListener.add(this) {
        // This block runs once, just before the next draw, when width holds the laid-out size.
        val outerRadii = FloatArray(8) { radius }
        val drawable = ShapeDrawable(RoundRectShape(outerRadii, null, null))
        // The gradient runs from x 0 to the view's width, so it spans the background exactly once.
        drawable.paint.shader = LinearGradient(0f, 0f, width.toFloat(), 0f,
                colorStart, colorEnd, Shader.TileMode.REPEAT)
        // The wrap function can replace the shape, for example with clickFeedback. Without it, the
        // shape itself becomes the background.
        background = wrap?.invoke(drawable) ?: drawable
    }
}

/**
 * 圆角线性渐变（垂直）色drawable
 * @param colorStart 渐变开始颜色
 * @param colorEnd 渐变结束颜色
 * @param radius 圆角半径
 * @param wrap Drawable包装函数(可用来增加点击状态)
 */
fun View.postSetRoundGradientDrawableVertical(@ColorInt colorStart: Int, @ColorInt colorEnd: Int, radius: Float, wrap:((ShapeDrawable)->Drawable)? = null) {
    //View在预绘制时获取控件高
    OneShotPreDrawListener.add(this) {
        val outerRadii = FloatArray(8) { radius }
        val drawable = ShapeDrawable(RoundRectShape(outerRadii, null, null))
        // The gradient here runs from y 0 to the view's height.
        drawable.paint.shader = LinearGradient(0f, 0f, 0f, height.toFloat(),
                colorStart, colorEnd, Shader.TileMode.REPEAT)
        background = wrap?.invoke(drawable) ?: drawable
    }
}

/**
 * 椭圆纯色Drawable
 */
fun ovalColorDrawable(@ColorInt color: Int): ShapeDrawable {
    // The oval fills its bounds, so it is a circle only when those bounds are square.
    return ShapeDrawable(OvalShape()).apply {
        paint.color = color
    }
}
