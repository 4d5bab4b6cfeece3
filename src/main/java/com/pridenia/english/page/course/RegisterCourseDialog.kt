/*
 * Shows a frameless dialog sized to the full screen that plays an animated drawable. It offers two
 * callbacks, one for a tap on the contact text and one for dismissal. Both handlers sit in
 * nullable fields and are read only when the event fires, so they can be set before or after the
 * dialog is shown.
 */
package com.pridenia.english.page.course

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.WindowManager
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.bumptech.glide.Glide
import com.pridenia.english.main.R

import hx.infrastructure.android.content.getScreenHeight
import hx.infrastructure.android.content.getScreenWidth

class RegisterCourseDialog(context: Context) : Dialog(context, R.style.DialogNoFrame) {
    private var onContact: ((RegisterCourseDialog) -> Unit)? = null
    private var onDismiss: ((RegisterCourseDialog) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_register_course)
        window?.apply {
            val layoutParams: WindowManager.LayoutParams = this.attributes
            // The window takes the full screen width and height. The attributes are assigned back
            // below so that the window applies the new size.
            layoutParams.width = this.context.getScreenWidth()
            layoutParams.height = this.context.getScreenHeight()
            attributes = layoutParams
        }

        Glide
                .with(context)
                .load(R.drawable.anim_register_course)
                .into(findViewById<AppCompatImageView>(R.id.anim))

        // The listener reads onContact when the tap happens, so a handler set after onCreate still
        // fires. With no handler set, a tap does nothing.
        findViewById<TextView>(R.id.contact)
                .setOnClickListener { onContact?.invoke(this) }

        setOnDismissListener { onDismiss?.invoke(this) }
    }

    /**
     * apply returns the dialog itself, so calls chain, as in RegisterCourseDialog(ctx).onContact {
     * }.onDismiss { }.show().
     */
    fun onContact(onContact: (RegisterCourseDialog) -> Unit) = apply {
        this.onContact = onContact
    }

    fun onDismiss(onDismiss: (RegisterCourseDialog) -> Unit) = apply {
        this.onDismiss = onDismiss
    }
}
