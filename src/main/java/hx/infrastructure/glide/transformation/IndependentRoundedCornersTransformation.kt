/*
 * Clips a bitmap to a shape whose four corners each take their own radius in pixels; a zero radius
 * leaves that corner square. The path runs clockwise from the top edge, and each corner is a
 * quarter arc of a square set in that corner with a side of twice its radius. The output keeps the
 * source size, and the area outside the path stays transparent.
 */
package hx.infrastructure.glide.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

class IndependentRoundedCornersTransformation(private val leftTop: Float = 0f, private val rightTop: Float = 0f, private val leftBottom: Float = 0f, private val rightBottom: Float = 0f) :  BitmapTransformation() {

    constructor(corner: Float) : this(corner, corner, corner, corner)

    /**
     * The radii go into the key in constructor order, so different corner sets are cached apart.
     */
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val key = "IndependentRoundedCornersTransformation$leftTop,$rightTop,$leftBottom,$rightBottom"
        messageDigest.update(key.toByteArray())
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        val bitmap = pool[width, height, Bitmap.Config.ARGB_8888]
        // Marks the pooled bitmap as having alpha, so the transparent area outside the path is
        // kept.
        if (!bitmap.isRecycled) bitmap.setHasAlpha(true)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        paint.isAntiAlias = true
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val rectF = RectF()
        val path = Path()
        path.moveTo(leftTop, 0f)
        path.lineTo(width - rightTop, 0f)
        // Example: width 100 and rightTop 10 give the oval 80,0 to 100,20; the arc from -90° to 0°
        // runs from (90,0), where the top line ended, down to (100,10).
        rectF.set(width - rightTop * 2, 0f, width.toFloat(), rightTop * 2)
        path.arcTo(rectF, -90f, 90f)
        path.lineTo(width.toFloat(), height - rightBottom)
        rectF.set(width - rightBottom * 2, height - rightBottom * 2, width.toFloat(), height.toFloat())
        path.arcTo(rectF, 0f, 90f)
        path.lineTo(width - leftBottom, height.toFloat())
        rectF.set(0f, height - leftBottom * 2, leftBottom * 2, height.toFloat())
        path.arcTo(rectF, 90f, 90f)
        path.lineTo(0f, height - leftTop)
        rectF.set(0f, 0f, leftTop * 2, leftTop * 2)
        path.arcTo(rectF, 180f, 90f)
        path.close()
        canvas.drawPath(path, paint)
        return bitmap
    }
}
