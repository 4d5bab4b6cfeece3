/*
 * Builds one Glide request that draws a picture into a view, using settings recorded before start.
 * The transform, thumbnail, wrap and background setters only store state in private fields. start
 * then reads them in a fixed order: it picks the load source from resource, applies transforms,
 * adds a thumbnail or error fallback, and chooses the target. An ImageView gets the result
 * directly unless forceWrapBackground was called. Other views get it as their background through
 * backgroundTarget, optionally wrapped.
 */
package hx.infrastructure.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.request.target.Target
import hx.infrastructure.R
import hx.infrastructure.toast
import hx.infrastructure.app.debuggable
import hx.infrastructure.graphics.clickFeedback

/**
 * 图片加载
 * - @param view View 绑定的 View，若为 ImageView 则不考虑背景，否则加载到背景
 * - @param resource Any Int, String, Bitmap, Drawable
 */
class LoadPicBlock internal constructor(val view: View, val resource: Any) {

    /**
     * At most one of transforms and transformBlock is non-null, because each transform overload
     * clears the other.
     */
    private var transforms: List<Transformation<Bitmap>>? = null
    private var transformBlock: TransformBlock? = null
    private var wrapper: ((Drawable) -> Drawable)? = null

    /**
     * -1 means no thumbnail was requested; thumbForceSet separates thumbnail (true) from
     * thumbnailIfNeed (false).
     */
    private var thumb = -1
    private var thumbForceSet = false
    private var disableThumbnailTransform = false
    private var forceWrapBackground = false

    /**
     * 启动加载
     */
    fun start() {
        val manager = Glide.with(view)
        val builder = setupLoad(manager)
        val transformed = setupTransform(builder)
        val thumbnailSet = setupThumbnail(transformed)
        setupInto(thumbnailSet)
    }

    /**
     * 根据 resource 绑定加载
     */
    private fun setupLoad(manager: RequestManager): RequestBuilder<Drawable> {
        return when (resource) {
            is Drawable -> manager.load(resource)
            is Bitmap   -> manager.load(resource)
            is String   -> manager.load(resource)
            is Int      -> manager.load(resource)
            else -> {
                // An unsupported resource type falls back to the placeholder drawable, and the
                // toast appears only when debuggable is set.
                if (debuggable) {
                    toast("LoadPicBlock：错误的 resource 设置")
                }
                manager.load(R.drawable.infrastructure_placeholder)
            }
        }
    }

    /**
     * 设置图片变换
     */
    private fun setupTransform(builder: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
        // The vararg list takes priority over the block's list. No list or an empty list leaves
        // the builder unchanged, a single entry is applied alone, and [a, b] becomes
        // MultiTransformation(a, b).
        return transforms.let { it ?: transformBlock?.transforms }?.let { list ->
            when {
                list.size > 1 -> builder.transform(MultiTransformation(list))
                list.size == 1 -> builder.transform(list[0])
                else -> builder
            }
        } ?: builder
    }

    /**
     * 设置图片缩略图预览
     */
    private fun setupThumbnail(builder: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
        return when {
            thumb == -1 -> builder
            // With thumbnailIfNeed on a view that already has a background, the thumb is loaded
            // only as the error request, shown if the main load fails, rather than as a thumbnail.
            !thumbForceSet && view.background != null -> {
                builder.placeholder(0).error(setupTransform(Glide.with(view).load(thumb)))
            }
            else -> {
                val thumbnailBuilder = Glide.with(view).load(thumb).let {
                    // The thumbnail gets the same transforms as the main image unless thumbnail
                    // was called with disableTransform.
                    if (disableThumbnailTransform) it else setupTransform(it)
                }
                builder.placeholder(0).thumbnail(thumbnailBuilder)
            }
        }
    }

    /**
     * 设置加载目标
     */
    private fun setupInto(builder: RequestBuilder<Drawable>): Target<Drawable> {
        val localWrapper = wrapper
        // The wrapper is used only on the background path, so an ImageView without
        // forceWrapBackground ignores it.
        return if (view is ImageView && !forceWrapBackground) builder.into(view) else {
            if (localWrapper != null) builder.into(view.backgroundTarget(localWrapper))
            else builder.into(view.backgroundTarget())
        }
    }

    /**
     * 图片 Transform
     */
    fun transform(vararg transforms: Transformation<Bitmap>) {
        transformBlock = null
        this.transforms = transforms.toList()
    }

    fun transform(setup: TransformBlock.() -> Unit) {
        // Runs setup on a new TransformBlock built for this view and drops any vararg transforms.
        transformBlock = TransformBlock(view).apply(setup)
        transforms = null
    }

    /**
     * 缩略图占位
     */
    @JvmOverloads
    fun thumbnail(thumb: Int = R.drawable.infrastructure_placeholder, disableTransform: Boolean = false) {
        this.thumb = thumb
        disableThumbnailTransform = disableTransform
        thumbForceSet = true
    }

    @JvmOverloads
    fun thumbnailIfNeed(thumb: Int = R.drawable.infrastructure_placeholder) {
        // disableThumbnailTransform keeps its earlier value here, and the thumb becomes only an
        // error fallback when the view has a background at start.
        this.thumb = thumb
        thumbForceSet = false
    }

    /**
     * 包装加载表示器，需要 [forceWrapBackground] 强制生效
     * 若只以包装为目的，最常用于行为涟漪效果，用 [ripple] 避免写代码
     */
    fun wrap(wrapper: (Drawable) -> Drawable) {
        this.wrapper = wrapper
    }

    /**
     * 需要行为涟漪效果
     */
    fun ripple() {
        // Wraps the loaded drawable with click feedback from the view's context, replacing any
        // earlier wrap.
        wrap { it.clickFeedback(view.context) }
    }

    /**
     * 将表示直接加载到背景上。
     * 一般用于加载到 View 是 ImageView 而需要加载到背景的情况。
     */
    fun forceWrapBackground() {
        forceWrapBackground = true
    }

}
