/*
 * Fills a bitmap of a fixed realWidth by realHeight by tiling the source from the top-left corner;
 * Glide's requested outWidth and outHeight are not used.
 */
package hx.infrastructure.glide.transformation

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation

import java.security.MessageDigest

/**
 * 平铺变形
 *
 * @param realWidth 期望显示的宽
 * @param realHeight 期望显示的高
 */
class RepeatTransformation(private val realWidth: Int, private val realHeight: Int, private val hasAlpha: Boolean = false) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Without alpha it uses RGB_565, which takes two bytes per pixel instead of four, and any
        // transparency in the source is lost.
        val bitmap = pool.get(realWidth, realHeight, if (hasAlpha) Bitmap.Config.ARGB_8888 else Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        val paint = Paint()
        // REPEAT is set on both axes: a 30 by 20 source in a 100 by 50 target gives three full
        // columns plus a 10px strip, and two rows plus a 10px strip.
        val src = BitmapShader(toTransform, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
        paint.isAntiAlias = true
        paint.shader = src
        canvas.drawRect(0f, 0f, realWidth.toFloat(), realHeight.toFloat(), paint)

        return bitmap
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        val key = "RepeatTransformation$realWidth,$realHeight,$hasAlpha"
        messageDigest.update(key.toByteArray())
    }
}
