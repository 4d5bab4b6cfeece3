/*
 * Draws a bitmap clipped to a rounded rectangle and, when the thickness is positive, strokes a
 * border of the given color along the same outline. The output has the source's own size, and both
 * radius and thickness are pixels.
 */
package hx.infrastructure.glide.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class BorderedRoundedCornersTransformation(private val radius: Float, private val borderThickness: Float = 0f, private val borderColor: Int = 0) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height

        // Glide's pool get hands back a bitmap holding only transparent pixels, so the area
        // outside the round rectangle stays see-through.
        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        val canvas = Canvas(bitmap)

        val paint = Paint()
        // The stroke is centered on the rectangle's edge, so an inset of half its width keeps it
        // inside the bitmap: width 100 and thickness 4 give a rect from 2 to 98, stroked over 0 to
        // 4 and 96 to 100.
        val inset = borderThickness / 2

        // 绘制圆角覆盖矩形
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(RectF(inset, inset, width - inset, height - inset), radius, radius, paint)

        // 绘制圆角边框
        if (borderThickness > 0) {
            val strokePaint = Paint()
            strokePaint.isAntiAlias = true
            strokePaint.color = borderColor
            strokePaint.style = Paint.Style.STROKE
            strokePaint.strokeWidth = borderThickness
            canvas.drawRoundRect(RectF(inset, inset, width - inset, height - inset), radius, radius, strokePaint)
        }

        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Each parameter is kept apart. Radius 8, thickness 2 and color 0 give the suffix 8.0,2.0,0.
        val key = "BorderedRoundedCornersTransformation$radius,$borderThickness,$borderColor"
        messageDigest.update(key.toByteArray())
    }
}
