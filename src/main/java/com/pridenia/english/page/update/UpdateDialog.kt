/*
 * Shows an app-update prompt as a fixed-size dialog that back press and outside taps cannot close.
 * The caller sets it up through chained setters that each store a value and return the same
 * instance. The click and dismiss callbacks are read only when they fire, so they can be set at
 * any time. The update info is read once in onCreate, so it must be supplied before the dialog is
 * first shown.
 */
package com.pridenia.english.page.update

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.bumptech.glide.Glide
import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.main.R

class UpdateDialog(context: Context) : Dialog(context, R.style.showDialog) {
    private var onCancel: ((UpdateDialog) -> Unit)? = null
    private var onUpdate: ((UpdateDialog) -> Unit)? = null
    private var onDismiss: ((UpdateDialog) -> Unit)? = null
    private var data: CommonService.UpdateInfo? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        window?.run {
            val params = attributes
            // Converts dp to pixels using the screen density and truncates the result; for
            // example, 386dp at density 2.0 gives 772px.
            fun Float.dpToPx(): Int = TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    this,
                    context.resources.displayMetrics
            ).toInt()
            params.width = 386f.dpToPx()
            params.height = (290f).dpToPx()
            attributes = params
        }


        // Cancel runs its callback and then dismisses, which also triggers the onDismiss callback
        // through the listener below.
        findViewById<AppCompatTextView>(R.id.dialog_negative).setOnClickListener {
            onCancel?.invoke(this)
            dismiss()
        }
        // Update only invokes its callback and leaves the dialog open; closing it is up to the
        // caller.
        findViewById<AppCompatTextView>(R.id.dialog_positive).setOnClickListener {
            onUpdate?.invoke(this)
        }

        Glide.with(context)
                .load(R.drawable.airplane)
                .into(findViewById<AppCompatImageView>(R.id.airplane))

        setOnDismissListener {
            onDismiss?.invoke(this)
        }

        // With no data, the layout's default texts and button visibility stay as they are.
        data?.run {
            findViewById<AppCompatTextView>(R.id.dialog_negative)
                    .visibility = if (isForce) View.GONE else View.VISIBLE
            findViewById<AppCompatTextView>(R.id.version).text = "V${version}"
            // Each content entry goes on its own line; a null content sets the text to null.
            findViewById<AppCompatTextView>(R.id.update_info).text = content?.joinToString("\n")
        }
    }

    fun onCancel(onCancel: (UpdateDialog) -> Unit): UpdateDialog {
        this.onCancel = onCancel
        return this
    }

    fun onUpdate(onUpdate: (UpdateDialog) -> Unit): UpdateDialog {
        this.onUpdate = onUpdate
        return this
    }

    fun onDismiss(onDismiss: (UpdateDialog) -> Unit): UpdateDialog {
        this.onDismiss = onDismiss
        return this
    }

    fun data(data: CommonService.UpdateInfo): UpdateDialog {
        this.data = data
        return this
    }
}
