/*
 * A reusable dialog with a title, a negative button, a positive button and an optional content
 * area. Builder-style setters store the title, button texts, click and dismiss listeners, and the
 * cancel flag in fields. onCreate reads those fields once, so they must be set before the dialog
 * is first shown. Subclasses can override layoutResId to put their own layout into the content
 * stub, or set it to 0 to leave the stub empty.
 */
package com.pridenia.english.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.view.ViewStub
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.pridenia.english.main.R

import hx.infrastructure.android.graphics.roundColorDrawable

@Suppress("MemberVisibilityCanBePrivate", "unused")
open class BaseDialog(context: Context) : Dialog(context, R.style.DialogNoFrame) {

    /**
     * The layout inflated into the dialog_content ViewStub; 0 skips inflation and leaves the stub
     * in place.
     */
    open val layoutResId: Int = R.layout.dialog_content_base
    open var title = ""
    private var negativeText = ""
    private var positiveText = ""
    private var negativeListener: ((BaseDialog, View) -> Unit)? = null
    private var positiveListener: ((BaseDialog, View) -> Unit)? = null
    private var dismissListener: ((BaseDialog) -> Unit)? = null
    /**
     * Drives both cancel-on-outside-touch and back-button cancel in onCreate.
     */
    private var cancel = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_base)
        findViewById<AppCompatTextView>(R.id.dialog_title).text = title
        // An empty negativeText keeps the label already set in dialog_base.
        findViewById<TextView>(R.id.dialog_negative).apply {
            if (negativeText.isNotEmpty()) text = negativeText
            // Without a listener the button simply closes the dialog
            setOnClickListener { negativeListener?.invoke(this@BaseDialog, it) ?: dismiss() }
        }
        // The listener returns Unit, so the elvis only runs dismiss() when no listener is set; a
        // listener that should close the dialog must call dismiss() itself.
        findViewById<TextView>(R.id.dialog_positive).apply {
            if (positiveText.isNotEmpty()) text = positiveText
            setOnClickListener { positiveListener?.invoke(this@BaseDialog, it) ?: dismiss() }
        }
        // The stub can be inflated only once, which onCreate guarantees because it runs once per
        // dialog.
        if (layoutResId != 0) {
            findViewById<ViewStub>(R.id.dialog_content).apply {
                layoutResource = layoutResId
                inflate()
            }
        }
        findViewById<ConstraintLayout>(R.id.root).apply {
            // The background is white and uses 25dp converted to pixels, for example 75px at a
            // density of 3.0.
            background = roundColorDrawable(
                Color.WHITE,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, this@BaseDialog.context.resources.displayMetrics)
            )
        }
        // The dialog's single dismiss listener is taken here, so dismissListener() is the way to
        // observe dismissal, including cancels.
        setOnDismissListener {
            dismissListener?.invoke(this)
        }
        setCanceledOnTouchOutside(cancel)
        setCancelable(cancel)
    }

    /**
     * Each setter returns this dialog so calls can be chained; values set after the first show()
     * do not reach the views.
     */
    fun negativeListener(listener: (BaseDialog, View) -> Unit) = apply {
        negativeListener = listener
    }

    fun positiveListener(listener: (BaseDialog, View) -> Unit) = apply {
        positiveListener = listener
    }

    fun negativeText(text: String) = apply {
        negativeText = text
    }

    fun positiveText(text: String) = apply {
        positiveText = text
    }

    fun title(title: String) = apply {
        this.title = title
    }

    fun dismissListener(listener: (BaseDialog) -> Unit) = apply {
        dismissListener = listener
    }

    fun cancelable(cancelable: Boolean) = apply {
        cancel = cancelable
    }

}
