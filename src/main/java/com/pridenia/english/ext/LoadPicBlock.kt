/*
 * Collects image-loading options in a builder-style block and then issues one Glide request for a
 * view. The option calls (transform, thumbnail, wrap, ripple, forceWrapBackground) only store
 * state in private fields. start then reads that state and chains the load, the transformations, a
 * thumbnail or error image, and the choice of target, in that order. All options must be set
 * before start, because start reads the fields only once while it builds the request.
 */
package com.pridenia.english.ext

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
import com.pridenia.english.R
import hx.infrastructure.android.graphics.clickFeedback
import hx.infrastructure.glide.backgroundTarget

class LoadPicBlock constructor(val view: View, val resource: Any) {
    private var forceWrapBackground = false
    /**
     * Explicit transformations from the vararg transform overload. They take precedence over
     * transformBlock in setupTransform, and each transform overload clears the other's field.
     */
    private var transforms: List<Transformation<Bitmap>>? = null
    private var transformBlock: TransformBlock? = null
    /**
     * A value of -1 means no thumbnail was requested. Any other value is passed to load as an Int
     * resource.
     */
    private var thumb = -1
    private var disableThumbnailTransform = false
    /**
     * True after thumbnail(), which always attaches the thumb. False after thumbnailIfNeed(),
     * which lets the view's current background decide how the thumb is used.
     */
    private var thumbForceSet = false
    private var wrapper: ((Drawable) -> Drawable)? = null

    fun start() {
        Glide.with(view).let {
            setupLoad(it).let {
                setupTransform(it).let {
                    setupThumbnail(it).let {
                        setupInto(it)
                    }
                }
            }
        }
    }

    /**
     * Resource types not matched here fall back to the placeholder drawable instead of failing.
     */
    private fun setupLoad(request: RequestManager): RequestBuilder<Drawable> {
        return when (resource) {
            is Drawable -> request.load(resource)
            is Bitmap -> request.load(resource)
            is String -> request.load(resource)
            is Int -> request.load(resource)
            else -> request.load(R.drawable.ic_placeholder)
        }
    }

    private fun setupTransform(load: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
        // The explicit list wins over the block. An empty list leaves the request unchanged, a
        // single item is applied directly, and two or more are combined in list order by
        // MultiTransformation.
        val ts = transforms ?: transformBlock?.transforms
        return if (ts == null) {
            load
        } else if (ts.size > 1) {
            load.transform(
                MultiTransformation(ts)
            )
        } else if (ts.size == 1) {
            load.transform(ts[0])
        } else {
            load
        }
    }

    private fun setupThumbnail(into: RequestBuilder<Drawable>): RequestBuilder<Drawable> {
        return if (thumb == -1) {
            into
        } else {
            if (thumbForceSet) {
                into.thumbnail(
                    Glide.with(view).load(thumb)
                        .let {
                            if (disableThumbnailTransform) it
                            else setupTransform(it)
                        }
                )
            } else {
                // Only reached through thumbnailIfNeed. With no background to show while loading,
                // the thumb is shown as a thumbnail.
                if (view.background == null) {
                    into.thumbnail(
                        Glide.with(view).load(thumb).let {
                            if (disableThumbnailTransform) it
                            else setupTransform(it)
                        }
                    )
                } else {
                    // the view already shows a background, so the thumb is only used when loading fails
                    val error = setupTransform(Glide.with(view).load(thumb))
                    // Unlike the thumbnail branches, the error request always gets the main
                    // transformations and ignores disableThumbnailTransform.
                    into.error(error)
                }
            }
        }
    }

    private fun setupInto(load: RequestBuilder<Drawable>): Target<Drawable> {
        val v = wrapper
        // An ImageView gets the drawable as its image unless forceWrapBackground was called, and
        // on that path the wrapper is ignored. Any other view, or a forced one, gets the drawable
        // as its background, passed through the wrapper when one is set.
        return if (view is ImageView && !forceWrapBackground) {
            load.into(view)
        } else {
            if (v == null) {
                load.into(view.backgroundTarget())
            } else {
                load.into(view.backgroundTarget(v))
            }
        }
    }

    fun transform(vararg transforms: Transformation<Bitmap>) {
        // Clearing the other source keeps only the most recent transform call in effect.
        this.transformBlock = null
        this.transforms = transforms.toList()
    }

    fun transform(setup: TransformBlock.() -> Unit) {
        transformBlock = TransformBlock(view).also(setup)
        this.transforms = null
    }

    /**
     * This call and thumbnailIfNeed overwrite each other's thumb and forced flag, so the last call
     * decides the behavior.
     */
    fun thumbnail(thumb: Int = R.drawable.ic_placeholder, disableTransform: Boolean = false) {
        this.thumb = thumb
        this.disableThumbnailTransform = disableTransform
        this.thumbForceSet = true
    }

    fun thumbnailIfNeed(thumb: Int = R.drawable.ic_placeholder) {
        this.thumb = thumb
        this.thumbForceSet = false
    }

    fun wrap(wrapper: (source: Drawable) -> Drawable) {
        this.wrapper = wrapper
    }

    /**
     * Replaces any earlier wrap. Like any wrapper, it only takes effect when the drawable is set
     * as the background.
     */
    fun ripple() {
        wrap { src ->
            src.clickFeedback(view.context)
        }
    }

    fun forceWrapBackground() {
        forceWrapBackground = true
    }

}
