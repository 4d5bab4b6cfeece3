/*
 * Clickable text span that opens the service or privacy protocol through PrivacyManager according
 * to type, and draws its text in the given colour without underline.
 */
package com.privenix.privacy.protocol

import android.content.Context
import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.constant.ProtocolConst

/**
 *
 * 协议点击跳转
 *
 */
class ProtocolSpan(
    private val type: Int,
    private val context: Context,
    private val color: String
) : ClickableSpan() {

    override fun onClick(widget: View) {
        // Any other type value makes a click do nothing.
        when (type) {
            // 服务协议
            ProtocolConst.TYPE_SERVICE_PROTOCOL -> PrivacyManager.onOpenServiceProtocol(context)
            // 隐私协议
            ProtocolConst.TYPE_PRIVACY_PROTOCOL -> PrivacyManager.onOpenPrivacyProtocol(context)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, at draw
        // time.
        ds.color = Color.parseColor(color)
        ds.isUnderlineText = false
    }
}
