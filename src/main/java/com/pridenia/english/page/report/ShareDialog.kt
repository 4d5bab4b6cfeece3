/*
 * Shows a full-width share panel of fixed 102dp height with a white, partly rounded background,
 * offering share targets that depend on whether it is in poster mode. Callers build it through
 * create, attach a listener with callback, then show it; each tap on a target hands the matching
 * Type to the listener and then dismisses the dialog.
 */
package com.pridenia.english.page.report

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import com.pridenia.english.main.R
import hx.infrastructure.android.content.getScreenWidth
import hx.infrastructure.android.graphics.roundColorDrawable

/**
 * The constructor is private so that create picks the theme from isPoster.
 */
class ShareDialog private constructor(
        context: Context,
        themeResId: Int,
        private val isPoster: Boolean
) : Dialog(context, themeResId) {
    enum class Type {
        Friend,
        Friends,
        Poster,
        CopyLink,
        Download,
    }

    private var callback: ((Type?) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share)
        val window = window
        if (null != window) {
            val lp = window.attributes
            lp.width = window.context.getScreenWidth()
            // The height is fixed in dp and converted to pixels, so at density 3.0 it becomes 306
            // px.
            lp.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 102f, window.context.resources.displayMetrics).toInt()
            window.attributes = lp
        }
        setCanceledOnTouchOutside(true)
        val corner = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20f, context.resources.displayMetrics)
        // Only the first two radius arguments get the 20dp value; the last two are zero.
        findViewById<LinearLayout>(R.id.root).background = roundColorDrawable(Color.WHITE, corner, corner, 0F, 0F)
        // Poster mode hides the poster and copy-link entries, and other mode hides download;
        // hidden views keep their listeners but cannot be tapped.
        if (isPoster) {
            findViewById<LinearLayout>(R.id.share_poster).visibility = View.GONE
            findViewById<LinearLayout>(R.id.share_copy_link).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.share_download).visibility = View.GONE
        }
        findViewById<LinearLayout>(R.id.share_friend).setOnClickListener {
            share(Type.Friend)
        }
        findViewById<LinearLayout>(R.id.share_friends).setOnClickListener {
            share(Type.Friends)
        }
        findViewById<LinearLayout>(R.id.share_poster).setOnClickListener {
            share(Type.Poster)
        }
        findViewById<LinearLayout>(R.id.share_copy_link).setOnClickListener {
            share(Type.CopyLink)
        }
        findViewById<LinearLayout>(R.id.share_download).setOnClickListener {
            share(Type.Download)
        }
    }

    /**
     * The listener runs before dismiss, and the click handlers here never pass null.
     */
    private fun share(type: Type?) {
        callback?.invoke(type)
        dismiss()
    }

    companion object {
        fun create(context: Context, isPoster: Boolean = false): ShareDialog {
            return ShareDialog(context, if (isPoster) R.style.DialogNoFrame_Transparent else R.style.showDialog, isPoster)
        }
    }

    /**
     * Replaces any earlier listener (null clears it) and returns this for chaining.
     */
    fun callback(callback: ((Type?) -> Unit)?): ShareDialog {
        this.callback = callback
        return this
    }
}
