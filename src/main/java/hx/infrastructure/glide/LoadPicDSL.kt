/*
 * Extension entry points that create a LoadPicBlock for this view, run the optional setup on it
 * and start loading at once; the four public overloads limit resource to the types the block
 * accepts.
 */
package hx.infrastructure.glide

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

/**
 * 图片加载 快速扩展
 */
fun View.loadPic(resource: Drawable, setup: (LoadPicBlock.() -> Unit)? = null) =
        loadPic(setup, resource)

fun View.loadPic(resource: Bitmap, setup: (LoadPicBlock.() -> Unit)? = null) =
        loadPic(setup, resource)

fun View.loadPic(resource: String, setup: (LoadPicBlock.() -> Unit)? = null) =
        loadPic(setup, resource)

fun View.loadPic(resource: Int, setup: (LoadPicBlock.() -> Unit)? = null) =
        loadPic(setup, resource)

/**
 * 图片加载 快速扩展
 */
private fun View.loadPic(setup: (LoadPicBlock.() -> Unit)?, resource: Any) =
        LoadPicBlock(this, resource).apply { setup?.invoke(this) }.start()
