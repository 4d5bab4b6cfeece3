/*
 * Draws a bitmap as a circle framed by any number of concentric coloured rings, for use as a Glide
 * transformation. The canvas is a square whose side is the source width. Rings are painted from
 * the outside in, and each one is inset by the total thickness of those before it. The image is
 * then clipped to the oval left inside the last ring. The source is not scaled, so the circle
 * crops the image at its own pixel size.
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

/**
 * 边框可多层的圆形
 */
class UltraBorderedOvalTransformation(private vararg val rings:Ring) : BitmapTransformation() {
    /**
     * The defaults give a zero-width ring whose colour int is 0, which is fully transparent.
     */
    class Ring(val borderThickness:Float = 0f,val borderColor:Int = 0)

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {

        val width = toTransform.width
        val bitmap = pool.get(width, width, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val pen = Paint()
        pen.isAntiAlias = true;
        pen.style = Paint.Style.STROKE
        var edgeOffset = 0f;
        /**
         * Tracing rings of thickness 4 then 2 on width 100: the first stroke is centred at 2 and
         * covers 0 to 4. The second is centred at 5 and covers 4 to 6. The image oval then spans 6
         * to 94.
         */
        rings.forEach { ring ->
            pen.color = ring.borderColor
            pen.strokeWidth = ring.borderThickness
            // 描边以线宽中心绘制，故偏移半个线宽
            val ringOffset = ring.borderThickness/2 + edgeOffset
            canvas.drawOval(RectF(ringOffset,ringOffset,width-ringOffset,width-ringOffset),pen)
            // The running total is also the inset for the image oval drawn after the loop.
            edgeOffset += ring.borderThickness
        }
        val inImage = Paint()
        inImage.isAntiAlias = true
        inImage.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        canvas.drawOval(RectF(edgeOffset, edgeOffset, width - edgeOffset, width - edgeOffset), inImage)
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("UltraBorderedOvalTransformation"+rings).toByteArray())
    }
}
