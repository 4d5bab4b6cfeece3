/*
 * Shows a fixed-size dialog that neither the back key nor an outside touch can close, so it goes
 * away only if the caller's button callbacks dismiss it. Callers register those callbacks through
 * the two chainable setters. The setters store them in fields that are read only when a button is
 * tapped, so they work whether set before or after show(). onCreate inflates the layout, sizes and
 * positions the window, paints rounded backgrounds and loads the image through Glide.
 */
package com.pridenia.english.page.course

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.pridenia.english.R
import hx.infrastructure.android.graphics.roundColorDrawable

class NoRecommendDialog : Dialog {

    /**
     * Null until the matching setter runs; until then a tap on that button does nothing.
     */
    private var positiveListener: ((NoRecommendDialog) -> Unit)? = null
    private var negativeListener: ((NoRecommendDialog) -> Unit)? = null

    constructor(context: Context) : super(context, R.style.DialogNoFrame)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_course_no_recommend)
        // Together with setCancelable(false) this leaves the listeners as the only way to close
        // the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)

        window?.also { w ->
            val params = w.attributes

            // Converts 300dp to pixels for the current screen density; toInt drops any fraction.
            params.width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300.0f, w.context.resources.displayMetrics).toInt()
            params.height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 220.0f, w.context.resources.displayMetrics).toInt()
            params.gravity = Gravity.CENTER
            // With CENTER gravity, a negative y moves the window up 29dp from the centre. At
            // density 2.0 it is sized 600×440 px and moved up 58 px.
            params.y = -(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29.0f, w.context.resources.displayMetrics).toInt())

            // The params are assigned back to the window so that the size and offset changes are
            // applied.
            w.attributes = params
        }

        findViewById<View>(R.id.content_frame).also { view ->
            view.background = roundColorDrawable(0xFFFFFFFF.toInt(), 25.0f)
        }

        findViewById<TextView>(R.id.dialog_positive).also { view ->
            view.background = roundColorDrawable(0xFFFFFF00.toInt(), 20.0f)
            view.setOnClickListener {
                // Inside this lambda, this is the dialog, so the callback receives it and can
                // dismiss it.
                positiveListener?.invoke(this)
            }
        }

        findViewById<TextView>(R.id.dialog_negative).also { view ->
            view.background = roundColorDrawable(0xFFE5E5E5.toInt(), 20.0f)
            view.setOnClickListener {
                negativeListener?.invoke(this)
            }
        }

        Glide.with(context).load(R.drawable.no_recommend_elephant).into(findViewById<AppCompatImageView>(R.id.elephant))
    }


    //
    // Public
    //

    public fun positiveListener(positiveListener: (NoRecommendDialog) -> Unit): NoRecommendDialog {
        // Returns the dialog so the calls can be chained, as in
        // NoRecommendDialog(ctx).positiveListener { it.dismiss() }.show(); calling it again
        // replaces the earlier callback.
        this.positiveListener = positiveListener
        return this
    }

    public fun negativeListener(negativeListener: (NoRecommendDialog) -> Unit): NoRecommendDialog {
        this.negativeListener = negativeListener
        return this
    }

}
