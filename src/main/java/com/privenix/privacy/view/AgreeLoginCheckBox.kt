/*
 * A custom view that shows a tappable image acting as a checkbox beside an agreement sentence with
 * two clickable protocol links. The image's selected state mirrors the agree-login flag held by
 * PrivacyManager. Tapping the image flips that flag and the image together. Construction inflates
 * the layout, reads the text size, and only then builds the box and text, because both steps use
 * the inflated views. Callers can resync the image with updateAgreeLoginState when the flag
 * changes elsewhere.
 */
package com.privenix.privacy.view

import android.content.Context
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.R
import com.privenix.privacy.constant.ProtocolConst
import com.privenix.privacy.protocol.ProtocolSpan
import com.privenix.privacy.utils.UiUtil

class AgreeLoginCheckBox @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Pixel size for the agreement text: privacy_textSize if set, otherwise 12sp converted to
     * pixels.
     */
    private val mTextSize: Int
    private lateinit var mIvAgreeLoginBox: ImageView
    private lateinit var mTvAgreeLoginText: TextView

    init {
        // Must run first: the lateinit views it assigns are used by initAgreeLoginView below.
        initRootView()
        val ta = context.obtainStyledAttributes(attrs, R.styleable.AgreeLoginCheckBox)
        val defaultTextSize = UiUtil.sp2px(context, 12f)
        mTextSize = ta.getDimensionPixelSize(R.styleable.AgreeLoginCheckBox_privacy_textSize, defaultTextSize.toInt())
        ta.recycle()
        // Runs after mTextSize is assigned, because initAgreeLoginText applies that size.
        initAgreeLoginView()
    }

    private fun initRootView() {
        val rootView = LayoutInflater.from(context).inflate(R.layout.privacy_view_agree_login, this, true)
        mIvAgreeLoginBox = rootView.findViewById(R.id.iv_agree_login_box)
        mTvAgreeLoginText = rootView.findViewById(R.id.tv_agree_login_text)
    }

    private fun initAgreeLoginView() {
        initAgreeLoginBox()
        initAgreeLoginText()
    }

    private fun initAgreeLoginBox() {
        updateAgreeLoginState()
        mIvAgreeLoginBox.setOnClickListener {
            val isAgree = PrivacyManager.isUserAgreeLogin()
            // Reads the stored flag, writes its inverse back, and shows the same inverse value on
            // the image.
            PrivacyManager.updateAgreeLoginState(!isAgree)
            mIvAgreeLoginBox.isSelected = !isAgree
        }
    }

    private fun initAgreeLoginText() {
        val text = "阅读并同意《用户服务协议》和《用户隐私政策》"
        val builder = SpannableStringBuilder(text)
        // 1: user service agreement, 2: user privacy policy
        addProtocolSpan(ProtocolConst.TYPE_SERVICE_PROTOCOL, builder, text, "《用户服务协议》")
        addProtocolSpan(ProtocolConst.TYPE_PRIVACY_PROTOCOL, builder, text, "《用户隐私政策》")
        mTvAgreeLoginText.text = builder
        // Without LinkMovementMethod, taps on the ProtocolSpan ranges would not be dispatched as
        // clicks.
        mTvAgreeLoginText.movementMethod = LinkMovementMethod.getInstance()
        mTvAgreeLoginText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize.toFloat())
    }

    private fun addProtocolSpan(type: Int, builder: SpannableStringBuilder, text: String, protocolText: String) {
        try {
            // For the first link, 《 is at index 5 and the text is 8 chars long, giving span 5..13;
            // the second gives 14..22. A missing substring gives -1, so setSpan throws and the
            // catch only logs it.
            val startIndex = text.indexOf(protocolText)
            val endIndex = startIndex + protocolText.length
            builder.setSpan(ProtocolSpan(type, context, "#0096FF"), startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Public so callers can refresh the image from PrivacyManager after the flag changes outside
     * this view.
     */
    fun updateAgreeLoginState() {
        mIvAgreeLoginBox.isSelected = PrivacyManager.isUserAgreeLogin()
    }
}
