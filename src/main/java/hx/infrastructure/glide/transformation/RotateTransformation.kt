package hx.infrastructure.glide.transformation

import android.graphics.Bitmap
import android.graphics.Matrix
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/*
 * Desc：对bitmap旋转任意角度
 */
class RotateTransformation(private val angle: Float) : BitmapTransformation() {
    /**
     * The result is the bounding box of the rotated image; outWidth/outHeight are ignored.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        if (angle % 360f == 0f) return toTransform
        val matrix = Matrix().apply { setRotate(angle) }
        return Bitmap.createBitmap(toTransform, 0, 0, toTransform.width, toTransform.height, matrix, true)
    }

    override fun equals(other: Any?) = other is RotateTransformation && other.angle == angle

    override fun hashCode() = ("RotateTransformation" + angle).hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(("RotateTransformation" + angle).toByteArray())
    }
}
