/*
 * A Toolbar subclass that inflates its own title text and left icon, filling them from XML
 * attributes. Both properties have setters that push the new value straight into the inflated
 * views, so the views must exist before any assignment. Clicks for the back action are taken on
 * the area around the icon, not on the icon itself.
 */
package com.privenix.privacy.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.privenix.privacy.R

class PrivacyToolbar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : Toolbar(context, attrs, defStyleAttr) {

    private lateinit var mTvTitle: TextView
    private lateinit var mIvLeftIcon: ImageView
    private lateinit var mLeftIconArea: RelativeLayout

    /**
     * Assigning this before initView has run would fail, because the setter touches the lateinit
     * mTvTitle.
     */
    var mTitle: String = ""
        set(value) {
            mTvTitle.text = value
            field = value
        }
    var mLeftIcon: Drawable? = null
        set(value) {
            mIvLeftIcon.setImageDrawable(value)
            field = value
        }

    init {
        // Inflation comes first because the property assignments below go through setters that use
        // the views.
        initView()
        val ta = context.obtainStyledAttributes(attrs, R.styleable.PrivacyToolbar)
        mTitle = ta.getString(R.styleable.PrivacyToolbar_privacy_tbTitle) ?: ""
        // Without the attribute the setter is not called, so the layout's image stays.
        ta.getDrawable(R.styleable.PrivacyToolbar_privacy_tbLeftIcon)?.let { mLeftIcon = it }
        ta.recycle()
        // Re-applies the values that the setters have already pushed into the views.
        initData()
    }

    private fun initView() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.privacy_item_app_toolbar, this, true)
        mTvTitle = rootView.findViewById(R.id.tv_toolbar_title)
        mIvLeftIcon = rootView.findViewById(R.id.iv_left_icon)
        mLeftIconArea = rootView.findViewById(R.id.rl_left_icon)
    }

    private fun initData() {
        mTvTitle.text = mTitle
        if (mLeftIcon != null) {
            mIvLeftIcon.setImageDrawable(mLeftIcon)
        }
    }

    fun setOnBackListener(block: () -> Unit) {
        // The listener covers the whole rl_left_icon area; a later call replaces the earlier
        // listener.
        mLeftIconArea.setOnClickListener {
            block.invoke()
        }
    }
}
