/*
 * Shows a modal dialog asking the user to accept the service and privacy protocols. onCreate
 * inflates the binding, sizes the content for the current orientation, blocks every way of closing
 * the dialog other than its two buttons, turns the two protocol names in the intro text into
 * ProtocolSpan links, and wires the buttons. Agree records consent through PrivacyManager and
 * ProtocolManager, and exit calls PrivacyManager.onExitApp; each then notifies the optional
 * listener and dismisses the dialog.
 */
package com.privenix.privacy.protocol

import android.app.Activity
import android.app.Dialog
import android.content.res.Configuration
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewGroup
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.R
import com.privenix.privacy.constant.ProtocolConst
import com.privenix.privacy.databinding.PrivacyDialogProtocolBinding
import com.privenix.privacy.utils.UiUtil

class ProtocolDialog(private val activity: Activity) : Dialog(activity, R.style.PrivacyThemeDialog) {

    /**
     * Optional; when it is null, the buttons still update state and dismiss.
     */
    private var onProtocolClickListener: OnProtocolClickListener? = null
    /**
     * Assigned in onCreate, so every init method has to run after the inflation, as they do.
     */
    private lateinit var binding: PrivacyDialogProtocolBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = PrivacyDialogProtocolBinding.inflate(layoutInflater).apply {
            setContentView(root)
        }
        initProtocolWidth()
        initProtocolDialog()
        initProtocolIntroduce()
        initProtocolButton()
    }

    private fun initProtocolWidth() {
        val configuration = activity.resources.configuration ?: return

        // Width is fixed in dp by orientation, 400 in landscape and 280 in portrait; any other
        // orientation keeps the layout's own width.
        when (configuration.orientation) {
            Configuration.ORIENTATION_LANDSCAPE -> {
                binding.llProtocolHint.let {
                    val params = it.layoutParams
                    params.width = UiUtil.dip2px(activity, 400f).toInt()
                    it.layoutParams = params
                }
            }
            Configuration.ORIENTATION_PORTRAIT -> {
                binding.llProtocolHint.let {
                    val params = it.layoutParams
                    params.width = UiUtil.dip2px(activity, 280f).toInt()
                    it.layoutParams = params
                }
            }
            else -> {
            }
        }

        // Cap the scroll area height once it has been laid out
        binding.svProtocolContainer.post {
            // Posting runs after layout, so this is the measured height, which is then capped. For
            // example, text 300dp tall in portrait becomes 220dp high and scrolls, while text
            // 100dp tall keeps its height.
            val originalHeight = binding.svProtocolContainer.height
            when (configuration.orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    val maxHeight = UiUtil.dip2px(activity, 150f).toInt()
                    binding.svProtocolContainer.let {
                        val params = it.layoutParams
                        params.height = kotlin.math.min(originalHeight, maxHeight)
                        it.layoutParams = params
                    }
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    val maxHeight = UiUtil.dip2px(activity, 220f).toInt()
                    binding.svProtocolContainer.let {
                        val params = it.layoutParams
                        params.height = kotlin.math.min(originalHeight, maxHeight)
                        it.layoutParams = params
                    }
                }
            }
        }
    }

    private fun initProtocolDialog() {
        // Together with the key listener, this stops taps outside, cancel and back from closing
        // the dialog, so only the buttons dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Returning true for the back key consumes both its down and up events.
        setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    private fun initProtocolIntroduce() {
        val serviceWord = activity.getString(R.string.hx_protocol_service_span)
        val privacyWord = activity.getString(R.string.hx_protocol_privacy_span)
        val introduce = activity.getString(R.string.hx_protocol_dialog_content)
        // The spans are set on a builder over the same string, so indexes found in introduce line
        // up with the builder's.
        val builder = SpannableStringBuilder(introduce)
        addProtocolSpan(ProtocolConst.TYPE_SERVICE_PROTOCOL, builder, introduce, serviceWord)
        addProtocolSpan(ProtocolConst.TYPE_PRIVACY_PROTOCOL, builder, introduce, privacyWord)
        binding.tvProtocolIntroduce.text = builder
        // Without LinkMovementMethod, the clickable spans would not receive taps.
        binding.tvProtocolIntroduce.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initProtocolButton() {
        binding.tvAgreeContinue.setOnClickListener {
            // Consent is recorded before the listener runs, so the listener sees the updated
            // state.
            PrivacyManager.updateAgreeLoginState(true)
            ProtocolManager.onUserAgreeProtocol()
            onProtocolClickListener?.onAgreeProtocol()
            dismiss()
        }
        binding.tvExitApp.setOnClickListener {
            PrivacyManager.onExitApp()
            onProtocolClickListener?.onExitApp()
            dismiss()
        }
    }

    private fun addProtocolSpan(
        type: Int,
        builder: SpannableStringBuilder,
        text: String,
        value: String
    ) {
        try {
            // Only the first occurrence is linked; if value is absent, indexOf gives -1, setSpan
            // throws on the negative start, and the catch leaves the text unlinked.
            val startIndex = text.indexOf(value)
            val endIndex = startIndex + value.length
            builder.setSpan(
                ProtocolSpan(type, activity, "#FF6550"),
                startIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        window?.let {
            // The attributes are changed in place before the dialog's window is added on show, so
            // the dialog wraps its content and is centred without calling setAttributes.
            it.attributes.width = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            it.attributes.gravity = Gravity.CENTER
        }
    }

    interface OnProtocolClickListener {
        fun onAgreeProtocol()
        fun onExitApp()
    }

    /**
     * Replaces any earlier listener, since only one is kept.
     */
    fun setOnProtocolClickListener(onProtocolClickListener: OnProtocolClickListener) {
        this.onProtocolClickListener = onProtocolClickListener
    }
}
