/*
 * A clickable, focusable row for entry lists, inflated from its own layout and set up from XML
 * attributes: the title, an optional icon and an optional bottom divider. Callers can later put
 * text on the right side or replace the custom holder's content with a single view.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.pridenia.english.main.R

class EntryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    init {
        isFocusable = true
        isClickable = true
        LayoutInflater.from(context).inflate(R.layout.view_entry, this, true)
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EntryView)
        findViewById<TextView>(R.id.tvTitle).text = typedArray.getString(R.styleable.EntryView_title_text)
        // Zero means no icon attribute was given, so the icon view is hidden instead of leaving an
        // empty slot.
        val resId = typedArray.getResourceId(R.styleable.EntryView_icon, 0)
        if (resId == 0) {
            findViewById<ImageView>(R.id.vIcon).visibility = GONE
        } else {
            findViewById<ImageView>(R.id.vIcon).visibility = VISIBLE
            findViewById<ImageView>(R.id.vIcon).setImageResource(resId)
        }

        // The divider is shown only when has_bottom_line is set to true.
        findViewById<View>(R.id.line).visibility = if (typedArray.getBoolean(R.styleable.EntryView_has_bottom_line, false)) VISIBLE else GONE

        typedArray.recycle()
    }

    fun setRightText(text: CharSequence) {
        findViewById<TextView>(R.id.tvRight).text = text
    }

    fun setRightCustomView(customView: View) {
        // Clearing the holder first keeps at most one custom view in it across repeated calls.
        findViewById<FrameLayout>(R.id.vCustomHolder).removeAllViews()
        findViewById<FrameLayout>(R.id.vCustomHolder).addView(customView)
    }
}
