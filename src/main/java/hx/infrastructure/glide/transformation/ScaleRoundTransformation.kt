/*
 * Shrinks or enlarges a bitmap about its centre and clips it to a rounded rectangle for Glide. The
 * output bitmap keeps the source's width and height. Only the centred rectangle of the scaled size
 * is painted. Both constructor values feed the disk cache key, so different settings never share a
 * cached result.
 */
package hx.infrastructure.glide.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/*
 * Desc：对bitmap进行scale并切圆角
 */
class ScaleRoundTransformation (
    private val scale: Float,
    private val radius: Float
) : BitmapTransformation() {
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {

        val originWidth: Int = toTransform.width
        val originHeight: Int = toTransform.height
        // Glide's pool hands back a bitmap of exactly this size with only transparent pixels, so
        // whatever lies outside the rounded rect stays transparent.
        val bitmap: Bitmap = pool.get(originWidth, originHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        val destWidth = originWidth * scale
        val destHeight = originHeight * scale
        val shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val matrix = Matrix()
        // Scaling about the centre places the shader's image in the same centred area as the
        // rectangle drawn below.
        matrix.setScale(scale, scale, (originWidth / 2).toFloat(), (originHeight / 2).toFloat())
        shader.setLocalMatrix(matrix)
        paint.isAntiAlias = true
        paint.setShader(shader)
        // For example, with a 100x80 source and scale 0.5 the rect is (25, 20, 75, 60), which
        // holds the half-size image exactly.
        canvas.drawRoundRect(
            RectF(
                (originWidth - destWidth) / 2,
                (originHeight - destHeight) / 2,
                (originWidth - destWidth) / 2 + destWidth,
                (originHeight - destHeight) / 2 + destHeight
            ),
            radius,
            radius,
            paint
        )
        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Both scale and radius are written into the key, so a result made with one setting is not
        // reused for another.
        messageDigest.update(("ScaleRoundTransformation" + scale + "," + radius).toByteArray())
    }
}
