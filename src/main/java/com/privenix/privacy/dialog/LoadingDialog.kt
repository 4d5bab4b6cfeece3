/*
 * Shows a centered, wrap-content loading dialog built from an inflated layout, with an optional
 * tips line. The constructor inflates the binding and sizes the window, and callers then use
 * tips() to set or hide the text.
 */
package com.privenix.privacy.dialog

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.StringRes
import com.privenix.privacy.R
import com.privenix.privacy.databinding.PrivacyDialogLoadingBinding

class LoadingDialog(context: Context) : Dialog(context, R.style.PrivacyThemeDialog) {

    private var binding: PrivacyDialogLoadingBinding

    init {
        binding = PrivacyDialogLoadingBinding.inflate(layoutInflater)
        setContentView(binding.root)
        window?.also {
            initWindow(it)
        }
        // Taps outside never close it, but the back key may, unless a caller turns cancelability
        // off.
        setCanceledOnTouchOutside(false)
        setCancelable(true)
    }

    private fun initWindow(window: Window) {
        window.attributes.apply {
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
            gravity = Gravity.CENTER
        }
    }

    /**
     * Explicit text wins over the resource; with neither, or with textRes 0, the label is set to
     * GONE so it takes no space, e.g. tips(textRes = 0) hides it.
     */
    fun tips(@StringRes textRes: Int? = null, text: CharSequence? = null) {
        // 优先使用传入的文字，否则使用资源文字
        val tipsText = text ?: parseString(textRes)
        if (tipsText != null) {
            binding.tvLoadTips.visibility = View.VISIBLE
            binding.tvLoadTips.text = tipsText
        } else {
            binding.tvLoadTips.visibility = View.GONE
        }
    }

    private fun parseString(@StringRes textRes: Int? = null): CharSequence? {
        val resId = textRes ?: 0
        // 0 is never a valid resource id, so it is treated like null instead of passing it to
        // getString.
        if (resId == 0) return null
        return context.getString(resId)
    }

}
