/*
 * Adds loadPic overloads to View for each resource type that LoadPicBlock handles explicitly, so a
 * caller can configure and start a load in one expression. Each overload builds a block, runs the
 * optional setup lambda on it, then calls start.
 */
package com.pridenia.english.ext

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View

fun View.loadPic(resource: Drawable, setup: (LoadPicBlock.() -> Unit)? = null) =
    LoadPicBlock(this, resource).apply(setup ?: {}).start()

fun View.loadPic(resource: Bitmap, setup: (LoadPicBlock.() -> Unit)? = null) =
    LoadPicBlock(this, resource).apply(setup ?: {}).start()

fun View.loadPic(resource: String, setup: (LoadPicBlock.() -> Unit)? = null) =
    LoadPicBlock(this, resource).apply(setup ?: {}).start()

fun View.loadPic(resource: Int, setup: (LoadPicBlock.() -> Unit)? = null) =
    LoadPicBlock(this, resource).apply(setup ?: {}).start()
