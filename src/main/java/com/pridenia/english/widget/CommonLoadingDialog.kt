/*
 * A borderless loading dialog that shows the airplane drawable, loaded through Glide, in a small
 * fixed-size window. The companion keeps a weak reference to the most recently created instance,
 * so static show() and dismiss() can open and close it without holding the dialog. AutoRelease
 * lets a lifecycle-aware owner close an instance through release().
 */
package com.pridenia.english.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.Glide
import com.pridenia.english.ext.AutoRelease
import com.pridenia.english.ext.getLifecycleAwareInstance
import com.pridenia.english.main.R

import java.lang.ref.WeakReference

class CommonLoadingDialog(context: Context) : Dialog(context, R.style.DialogNoFrame), AutoRelease {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val imageView = AppCompatImageView(context).apply {
            Glide.with(this).load(R.drawable.airplane).into(this)
        }
        setContentView(imageView)
        window?.let {
            val attributes = it.attributes
            with(attributes) {
                // The window is 128dp by 95dp in pixels, truncated to Int; at a density of 2.0
                // that is 256 by 190.
                width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 128f, it.context.resources.displayMetrics).toInt()
                height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 95f, it.context.resources.displayMetrics).toInt()
            }
            // Writing the attributes back makes the window apply the new size.
            it.attributes = attributes
        }
    }

    override fun release() {
        dismiss()
        // Only this dialog's own handle is dropped; a newer dialog stays reachable for dismiss().
        if (ref?.get() === this) ref = null
    }

    companion object {
        /**
         * A weak reference, so the companion does not keep a dialog or its context alive; it holds
         * only the latest instance.
         */
        private var ref: WeakReference<CommonLoadingDialog>? = null
        fun show(lifecycleOwner: LifecycleOwner) {
            // The factory records each new instance in ref, replacing any earlier one, and show()
            // runs only when a non-null dialog comes back.
            lifecycleOwner.getLifecycleAwareInstance { _, context ->
                CommonLoadingDialog(context).apply {
                    ref = WeakReference(this)
                }
            }?.show()
        }

        fun dismiss() {
            // This does nothing if no dialog was created or if it was already collected.
            ref?.get()?.dismiss()
            ref = null
        }
    }

}
