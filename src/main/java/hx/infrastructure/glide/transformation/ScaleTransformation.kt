package hx.infrastructure.glide.transformation

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/*
 * Desc：对bitmap进行scale
 */
class ScaleTransformation(private val scale: Float) : BitmapTransformation() {
    /**
     * Output keeps the source size and ignores outWidth/outHeight; the image is scaled about its
     * center on a transparent bitmap.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val bitmap = pool.get(toTransform.width, toTransform.height, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(0)
        val matrix = Matrix()
        matrix.setScale(scale, scale, toTransform.width / 2f, toTransform.height / 2f)
        Canvas(bitmap).drawBitmap(toTransform, matrix, Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG))
        return bitmap
    }

    override fun equals(other: Any?) = other is ScaleTransformation && other.scale == scale

    override fun hashCode() = ("ScaleTransformation" + scale).hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("ScaleTransformation" + scale).toByteArray())
    }
}
