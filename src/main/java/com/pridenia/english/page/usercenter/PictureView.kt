/*
 * Image slot that shows either a chosen picture with a delete button or an empty placeholder with
 * a plus icon. Tapping the image passes this view to onSelect, and tapping delete passes it to
 * onDelete. The caller then decides whether to call setPicture or setEmpty. picPath holds the
 * current path, or null while the slot is empty.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.pridenia.english.main.R
import hx.infrastructure.android.graphics.roundColorDrawable
import hx.infrastructure.glide.loadPic
import android.widget.ImageView

class PictureView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    var picPath: String? = null

    var onSelect: ((PictureView) -> Unit)? = null
    var onDelete: ((PictureView) -> Unit)? = null

    private val vImg get() = findViewById<ImageView>(R.id.vImg)
    private val vDelete get() = findViewById<View>(R.id.vDelete)

    /**
     * Inflates the layout into this view first, because setEmpty and the listeners below look up
     * its child views.
     */
    init {
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.view_picture, this, true)
        setEmpty()
        vImg.setOnClickListener { onSelect?.invoke(this) }
        vDelete.setOnClickListener { onDelete?.invoke(this) }
    }

    fun setPicture(picPath: String?) {
        // A null or empty path shows the placeholder instead of trying to load an image.
        if (picPath.isNullOrEmpty()) {
            setEmpty()
            return
        }
        this.picPath = picPath
        vImg.background = null
        vImg.loadPic(picPath) {
            transform { centerCrop(); roundCorner(10f) }
            thumbnail()
        }
        vDelete.visibility = View.VISIBLE
    }

    fun setEmpty() {
        picPath = null
        val emptyBg = Color.parseColor("#F1F1F1")
        // Converts a 10dp corner radius to pixels for the current screen density.
        vImg.background = roundColorDrawable(emptyBg, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, resources.displayMetrics))
        vImg.loadPic(R.drawable.ic_plus) {
            transform { scale(0.15f) }
        }
        vDelete.visibility = View.INVISIBLE
    }
}
