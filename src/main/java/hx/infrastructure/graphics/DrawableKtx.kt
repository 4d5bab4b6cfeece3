/*
 * Extension helpers that turn a Drawable into a Bitmap, tint it, or wrap it in a state list that
 * gives click and disabled feedback. The click feedback picks a ripple on API 21 and above, or a
 * grey pressed image below that. Both feedback paths make their grey variants the same way. They
 * paint the drawable into a bitmap of its intrinsic size, then flood it with grey using SRC_IN, so
 * only the drawable's opaque shape turns grey.
 */
package hx.infrastructure.graphics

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
 * Drawable to Bitmap
 */
fun Drawable.toBitmap(): Bitmap? =
    if (this is BitmapDrawable) {
        // The drawable's own bitmap is returned rather than a new one.
        bitmap
    } else {
        try {
            // A ColorDrawable has no intrinsic size, so a single pixel is enough to hold its
            // colour.
            val bitmap = if (this is ColorDrawable) Bitmap.createBitmap(
                1,
                1,
                Bitmap.Config.ARGB_8888
            ) else Bitmap.createBitmap(
                intrinsicWidth,
                intrinsicHeight,
                Bitmap.Config.ARGB_8888
            )
            val canvas = Canvas(bitmap)
            // This changes the drawable's bounds as a side effect.
            setBounds(0, 0, canvas.width, canvas.height)
            draw(canvas)
            bitmap
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

/**
 * 给Drawable上色，
 */
fun Drawable.tintDrawable(color: Int, mutate: Boolean = false): Drawable {
    // Mutating first keeps the tint from reaching other drawables that share this one's constant
    // state.
    val target = if (mutate)this.mutate() else this
    val wrapDrawable = DrawableCompat.wrap(target)
    wrapDrawable.setTint(color)
    return wrapDrawable
}

/**
 * 将Drawable转换成点击反馈的Drawable
 */
fun Drawable.clickFeedback(context: Context, hasDisableState: Boolean = false,rippleColor:Int = Color.parseColor("#33000000")): Drawable {
    // RippleDrawable needs API 21, so older devices get the pressed-image fallback.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
        clickFeedbackV21(context,hasDisableState,rippleColor)
    }
    else{
        clickFeedbackV19(context,hasDisableState)
    }
}

/**
 * 将Drawable转换成点击反馈的Drawable style为api21以上
 */
private fun Drawable.clickFeedbackV21(context: Context, hasDisableState: Boolean = false,rippleColor:Int):Drawable{
    val disableColor =  Color.parseColor("#999999")

    val w = intrinsicWidth
    val h = intrinsicHeight
    // A StateListDrawable uses the first entry whose states match. The disabled entry must
    // therefore come before WILD_CARD, which matches every state.
    val drawable = StateListDrawable().apply {
        if (hasDisableState) {
            //当 android:state_enabled = false 的情况，背景图为灰色图
            val disableDrawable = if (w > 0 && h > 0) {
                val bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                this@clickFeedbackV21.setBounds(0, 0, w, h)
                this@clickFeedbackV21.draw(canvas)
                // SRC_IN keeps each pixel's alpha from the drawn image and replaces its colour
                // with grey, giving a grey silhouette.
                canvas.drawColor(disableColor, PorterDuff.Mode.SRC_IN)
                BitmapDrawable(context.resources, bmp)
            } else {
                // With no intrinsic size there is nothing to paint into a bitmap, so the whole
                // area is filled with grey.
                ColorDrawable(disableColor)
            }
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
        }

        // With a null mask, the ripple is masked against this drawable's content.
        val drawableRipple = RippleDrawable(ColorStateList.valueOf(rippleColor),this@clickFeedbackV21,null)

        addState(StateSet.WILD_CARD, drawableRipple)
    }

    return drawable
}
/**
 * 将Drawable转换成点击反馈的Drawable(默认颜色为 darker_gray) style为api21之前
 */
private fun Drawable.clickFeedbackV19(context: Context, hasDisableState: Boolean = false): Drawable {
    // The pressed and disabled colours are both the platform's darker_gray.
    val pressColor = ResourcesCompat.getColor(context.resources, android.R.color.darker_gray, null)
    val disableColor = ResourcesCompat.getColor(context.resources, android.R.color.darker_gray, null)

    val w = intrinsicWidth
    val h = intrinsicHeight
    //当 android:state_pressed = true 的情况，背景图为灰色图
    val pressDrawable = if (w > 0 && h > 0) {
        val bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bmp)
        setBounds(0, 0, w, h)
        draw(canvas)
        canvas.drawColor(pressColor, PorterDuff.Mode.SRC_IN)
        BitmapDrawable(context.resources, bmp)
    } else {
        ColorDrawable(pressColor)
    }
    val drawable = StateListDrawable().apply {
        if (hasDisableState) {
            //当 android:state_enabled = false 的情况，背景图为灰色图
            val disableDrawable = if (w > 0 && h > 0) {
                val bmp: Bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bmp)
                this@clickFeedbackV19.setBounds(0, 0, w, h)
                this@clickFeedbackV19.draw(canvas)
                canvas.drawColor(disableColor, PorterDuff.Mode.SRC_IN)
                BitmapDrawable(context.resources, bmp)
            } else {
                ColorDrawable(disableColor)
            }
            addState(intArrayOf(-android.R.attr.state_enabled), disableDrawable)
        }
        // The order is disabled, then pressed, then the plain drawable. So a disabled view shows
        // the disabled image even while pressed.
        addState(intArrayOf(android.R.attr.state_pressed), pressDrawable)
        addState(StateSet.WILD_CARD, this@clickFeedbackV19)
    }
    return drawable
}
