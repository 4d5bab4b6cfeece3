/*
 * Shows a consent dialog with the service and privacy agreement text, where tapping either
 * agreement title opens EntranceAgreementActivity for that AgreementType. Confirming calls
 * agreePolicy on the activity-scoped MainViewModel and dismisses the dialog, while quitting kills
 * the process. onResume checks AppDataPrefs and, when the protocol is already accepted, takes the
 * same agreePolicy-and-dismiss path without user input. parentVm is set in onAttach, so the button
 * and resume handlers check isInitialized before using it.
 */
package com.pridenia.english.page.agreement

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Process
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.core.text.bold
import androidx.core.text.buildSpannedString
import androidx.core.text.inSpans
import androidx.lifecycle.ViewModelProvider
import com.pridenia.english.MainViewModel
import com.pridenia.english.R
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import hx.infrastructure.android.graphics.clickFeedback
import hx.infrastructure.android.graphics.roundColorDrawable
import hx.infrastructure.android.text.CustomClickableSpan
import hx.infrastructure.rxjava.DisposableDialogFragment
import org.koin.android.ext.android.inject

class AgreementDialog : DisposableDialogFragment() {
    /**
     * Fetched with requireActivity as owner, so it is the same MainViewModel instance the host
     * activity uses.
     */
    private lateinit var parentVm: MainViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentVm = ViewModelProvider(requireActivity())[MainViewModel::class.java]
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        // Touches outside the dialog do not close it; with the key listener below, only the
        // buttons end it.
        dialog.setCanceledOnTouchOutside(false)
        // Consume the back key so the dialog can only be closed through its buttons
        dialog.setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        // Must come before setContentView, because the framework rejects window feature requests
        // made after content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val content = requireActivity().layoutInflater.inflate(R.layout.dialog_agreement, null)
        dialog.setContentView(content)
        setupViews(content)
        return dialog
    }

    private fun setupViews(view: View) {
        // The 25dp corner value is converted to pixels for the current screen, e.g. 75px at a
        // density of 3.0.
        view.background = roundColorDrawable(
            0xffffffff.toInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, view.resources.displayMetrics)
        )
        view.findViewById<TextView>(R.id.tvContent).text = buildSpannedString {
            bold {
                append("感谢您信任并使用乐读星的产品和服务。 我们非常重视您的个人信息和隐私保护。 为了更好的保障您的权益。请您认真阅读")
                // Each title span carries a click action that opens the matching agreement and a
                // paint callback that colours the title app_yellow without an underline.
                inSpans(CustomClickableSpan(
                    {
                        EntranceAgreementActivity.start(requireContext(), AgreementType.Service)
                    },
                    { ds: TextPaint ->
                        ds.color = ResourcesCompat.getColor(view.resources, R.color.app_yellow, null)
                        ds.isUnderlineText = false
                    })) {
                    append("《软件许可及服务协议》")
                }
                append("和")
                inSpans(CustomClickableSpan(
                    {
                        EntranceAgreementActivity.start(requireContext(), AgreementType.Privacy)
                    },
                    { ds: TextPaint ->
                        ds.color = ResourcesCompat.getColor(view.resources, R.color.app_yellow, null)
                        ds.isUnderlineText = false
                    })) {
                    append("《隐私权政策》")
                }
                append("的全部内容。\n")
                append("点击【同意并继续】，表示您已阅读并同意相关协议条款，乐读星将尽全力保障您的合法权益并继续为您提供优质的产品河服务。")
            }
        }
        // Without LinkMovementMethod the TextView would not pass taps to the clickable spans.
        view.findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        view.findViewById<TextView>(R.id.vConfirm).let {
            // Wraps the button's existing background so presses give visual feedback.
            it.background = it.background.clickFeedback(requireContext())
        }
        view.findViewById<TextView>(R.id.vConfirm)
            .setOnClickListener {
                // Skips the view model call if onAttach has not run yet.
                if (::parentVm.isInitialized) {
                    parentVm.agreePolicy()
                }
                dialog?.dismiss()
            }
        view.findViewById<TextView>(R.id.vQuit)
            .setOnClickListener { Process.killProcess(Process.myPid()) }
    }

    override fun onResume() {
        super.onResume()
        // Clears the window background so only the rounded content background shows.
        dialog?.window?.setBackgroundDrawable(null)
        // Close the dialog straight away when the protocol was already accepted
        if (inject<AppDataPrefs>().value.protocolAccepted) {
            if (::parentVm.isInitialized) {
                parentVm.agreePolicy()
            }
            dialog?.dismiss()
        }
    }
}
