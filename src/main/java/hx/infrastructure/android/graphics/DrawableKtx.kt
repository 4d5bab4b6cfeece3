/*
 * Extension functions that turn a drawable into a bitmap, tint it, or wrap it in a
 * StateListDrawable that gives touch and optional disabled feedback. clickFeedback chooses the
 * path by API level. On Lollipop and above it shows a ripple over the receiver. Below that it
 * shows a gray pressed silhouette. Silhouettes are made by drawing the receiver into a bitmap of
 * its intrinsic size and recoloring it with SRC_IN. A drawable without an intrinsic size gets a
 * flat ColorDrawable instead. Each of these draws resets the receiver's bounds.
 */
package hx.infrastructure.android.graphics

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.RippleDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.StateSet

import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.DrawableCompat

/**
 * A BitmapDrawable returns its own bitmap with no drawing. A ColorDrawable has no intrinsic size,
 * so it is rendered into a 1x1 bitmap. Any other drawable whose intrinsic width or height is not
 * positive makes createBitmap throw, and the result is then null.
 */
fun Drawable.toBitmap(): Bitmap? {
    return when {
        this is BitmapDrawable -> {
            this.bitmap
        }
        else -> {
            var bitmap: Bitmap? = null
            try {
                bitmap = when (this) {
                    is ColorDrawable -> Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
                    else -> Bitmap.createBitmap(
                        intrinsicWidth,
                        intrinsicHeight, Bitmap.Config.ARGB_8888
                    )
                }
                //开始绘制
                val canvas = Canvas(bitmap)
                // Drawing uses the drawable's bounds, so they are set to the bitmap size first;
                // the new bounds stay on the receiver afterwards.
                setBounds(0, 0, canvas.width, canvas.height)
                draw(canvas)
            } catch (e: Exception) {
                e.printStackTrace()
                // On any failure the caller gets null instead of a partly drawn bitmap.
                bitmap = null
            }
            bitmap
        }
    }
}

/**
 * With mutate false the tint goes onto the receiver as it is, so other drawables that share its
 * state can pick up the tint too.
 */
fun Drawable.tintDrawable(color: Int, mutate: Boolean = false): Drawable {
    val drawable: Drawable = if (mutate) {
        mutate()
    } else {
        this
    }
    // Callers must use the returned drawable, because the wrapper, not necessarily the receiver,
    // carries the tint.
    val compatDrawable = DrawableCompat.wrap(drawable)
    compatDrawable.setTint(color)
    return compatDrawable
}

/**
 * 点击态Drawable, 无缓存，无延时。
 * @param context 用于获取资源
 * @param hasDisableState 是否添加不可用状态
 * @param rippleColor 水波纹颜色
 */
fun Drawable.clickFeedback(
    context: Context,
    hasDisableState: Boolean = false,
    rippleColor: Int = Color.parseColor("#33000000")
): Drawable {
    return when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP -> {
            this.clickFeedbackV21(context, hasDisableState, rippleColor)
        }
        else -> {
            this.clickFeedbackV19(context, hasDisableState)
        }
    }
}


private fun Drawable.clickFeedbackV21(
    context: Context,
    hasDisableState: Boolean = false,
    rippleColor: Int
): Drawable {
    // On this path only the disabled state is recolored; pressed feedback comes from the ripple.
    val disableColor = Color.parseColor("#999999")
    val intrinsicWidth = this.intrinsicWidth
    val intrinsicHeight = this.intrinsicHeight
    val stateListDrawable = StateListDrawable()

    if (hasDisableState) {
        val disableDrawable = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            val disableBitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(disableBitmap)
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            draw(canvas)
            // SRC_IN keeps each pixel's alpha and replaces its color. An opaque pixel becomes
            // solid gray, a half-transparent one becomes half-transparent gray, and transparent
            // areas stay empty.
            canvas.drawColor(disableColor, PorterDuff.Mode.SRC_IN)
            BitmapDrawable(context.resources, disableBitmap)
        } else {
            ColorDrawable(disableColor)
        }
        // The negated attribute matches "not enabled". StateListDrawable uses the first entry that
        // matches, so this entry must come before the wildcard, which matches every state.
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
    }

    stateListDrawable.addState(
        StateSet.WILD_CARD,
        RippleDrawable(ColorStateList.valueOf(rippleColor), this, null)
    )

    return stateListDrawable
}

private fun Drawable.clickFeedbackV19(
    context: Context,
    hasDisableState: Boolean = false
): Drawable {

    // Pressed and disabled use the same color here, so the two states look identical on this path.
    val pressedColor =
        ResourcesCompat.getColor(context.resources, android.R.color.darker_gray, null)
    val disableColor =
        ResourcesCompat.getColor(context.resources, android.R.color.darker_gray, null)

    val intrinsicWidth = this.intrinsicWidth
    val intrinsicHeight = this.intrinsicHeight

    val stateListDrawable = StateListDrawable()

    // Unlike the disabled drawable, the pressed drawable is always built.
    val pressedDrawable = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
        val pressedBitmap =
            Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(pressedBitmap)
        setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        draw(canvas)
        canvas.drawColor(pressedColor, PorterDuff.Mode.SRC_IN)
        BitmapDrawable(context.resources, pressedBitmap)
    } else {
        ColorDrawable(pressedColor)
    }

    if (hasDisableState) {
        val disableDrawable = if (intrinsicWidth > 0 && intrinsicHeight > 0) {
            val disableBitmap =
                Bitmap.createBitmap(intrinsicWidth, intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(disableBitmap)
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
            draw(canvas)
            canvas.drawColor(disableColor, PorterDuff.Mode.SRC_IN)
            BitmapDrawable(context.resources, disableBitmap)
        } else {
            ColorDrawable(disableColor)
        }
        stateListDrawable.addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
    }

    // The order is disabled, then pressed, then wildcard, so a disabled view that is pressed shows
    // the disabled look.
    stateListDrawable.addState(intArrayOf(android.R.attr.state_pressed), pressedDrawable)
    // In any other state the receiver itself is shown, with bounds left at its intrinsic size by
    // the draws above.
    stateListDrawable.addState(StateSet.WILD_CARD, this)

    return stateListDrawable
}
