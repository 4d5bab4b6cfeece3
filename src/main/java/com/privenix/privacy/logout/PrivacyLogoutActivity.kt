/*
 * Shows an account cancellation web page and lets that page ask the app to cancel the account
 * through a JavaScript bridge named android. initView sets up the view model observers, then adds,
 * configures and loads the web view, in that order. When the page calls freezeAccount, the call
 * moves to the main thread, is checked against the expected page address, and is handed to the
 * view model with the authorization taken from the intent. The view model's loading, success and
 * toast values drive a blocking dialog, the logout listener and toasts.
 */
package com.privenix.privacy.logout

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.privenix.privacy.BasePrivacyActivity
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.R
import com.privenix.privacy.constant.PrivacyConst
import com.privenix.privacy.constant.UserSource
import com.privenix.privacy.databinding.ActivityPrivacyLogoutBinding
import com.privenix.privacy.dialog.LoadingDialog
import com.privenix.privacy.view.PrivacyToolbar
import com.privenix.privacy.webview.CommonWebView
import com.privenix.privacy.webview.WebIndicator

class PrivacyLogoutActivity : BasePrivacyActivity<ActivityPrivacyLogoutBinding>() {

    /**
     * Created on the first loading=true; back and outside taps cannot close it while the request
     * runs.
     */
    private val mLoadingDialog by lazy {
        LoadingDialog(this).apply {
            tips(text = "正在申请注销...")
            setCancelable(false)
            setCanceledOnTouchOutside(false)
        }
    }
    private lateinit var vm: PrivacyLogoutViewModel

    /**
     * Nullable so onClearWeb can drop it; each use goes through ?. and does nothing after
     * teardown.
     */
    private var webview: CommonWebView? = null
    private var indicator: WebIndicator? = null

    private lateinit var authorization : String

    /**
     * Bridge methods are called on a WebView background thread; this handler moves the work to the
     * main thread, where the web view and view model are used.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Each page serves one user source, and the chosen address is also the reference for
     * isLogoutPage.
     */
    companion object {
        private const val PRIVACY_LOGOUT_HXX = "https://static.example/app/protocol/freeze/logout.html"
        private const val PRIVACY_LOGOUT_YDW = "https://static.example/app/protocol/freeze/logout-alt.html"
    }

    override fun initIntent(intent: Intent) {
        super.initIntent(intent)
        // A missing extra becomes an empty string, which is forwarded unchanged to
        // onUserRequestLogout.
        authorization = intent.getStringExtra(PrivacyConst.KEY_USER_AUTHORIZATION) ?: ""
    }

    override fun itViewBinding(inflater: LayoutInflater): ActivityPrivacyLogoutBinding {
        return ActivityPrivacyLogoutBinding.inflate(inflater)
    }

    override fun itToolbar(): PrivacyToolbar {
        return binding.toolbar
    }

    override fun initView() {
        super.initView()
        // Observers are set before the page loads, so a request the page starts is already
        // watched; onAddWeb must run first because the other two act on the web view it creates.
        initViewModel()

        onAddWeb()
        onSetWeb()
        onLoadWeb()

    }

    private fun initViewModel() {
        vm = ViewModelProvider(this)[PrivacyLogoutViewModel::class.java]

        vm.loading.observe(this) {
            if (it) {
                mLoadingDialog.show()
            } else {
                mLoadingDialog.dismiss()
            }
        }

        // Success and toast are events: each is taken once and reset, so a screen recreated on the
        // same view model does not get them again.
        vm.hasRequestLogoutSuccess.observe(this) {
            if (it != true) return@observe
            vm.hasRequestLogoutSuccess.value = false
            // With no listener set, the success is still consumed, just without a callback.
            PrivacyManager.logoutListener?.onLogout()
        }

        vm.toast.observe(this) {
            if (it == null) return@observe
            vm.toast.value = null
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }

    private fun onAddWeb() {
        // 添加webview
        webview = CommonWebView(this@PrivacyLogoutActivity).apply {
            setLayerType(View.LAYER_TYPE_HARDWARE, null)
            layoutParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Added before the indicator, so the indicator is drawn above it in the container.
            binding.logoutWebContainer.addView(this)
        }
        indicator = WebIndicator(this@PrivacyLogoutActivity).apply {
            setColor(ContextCompat.getColor(context, R.color.privacy_red))
            val layoutParams = defaultLayoutParams().apply {
                gravity = Gravity.TOP
            }
            binding.logoutWebContainer.addView(this, layoutParams)
            // Stays hidden until progress reaches 1..10 in onProgressChanged.
            visibility = View.GONE
        }
    }

    private fun onSetWeb() {
        // 设置WebChromeClient
        onWebChromeClient()

        // 设置WebSetting
        onWebSettings()

        // Exposes this activity to page scripts as window.android; only @JavascriptInterface
        // methods, here freezeAccount, can be called.
        webview?.addJavascriptInterface(this,"android")
    }

    private fun onLoadWeb() {
        val url = getLogoutUrl()
        // The timestamp query gives each load a distinct address, such as
        // logout.html?timestamp=<current millis>, so a cached copy is not reused.
        webview?.loadUrl("$url?timestamp=${System.currentTimeMillis()}")
    }

    private fun getLogoutUrl() : String {
        // The when covers every enum value, so adding a UserSource also needs a new address here.
        return when(PrivacyManager.userSource) {
            UserSource.HXX -> PRIVACY_LOGOUT_HXX
            UserSource.DSW -> PRIVACY_LOGOUT_YDW
        }
    }

    @JavascriptInterface
    fun freezeAccount() {
        // The page check runs when the post executes, so it sees the address loaded at that
        // moment.
        handler.post {
            if (isLogoutPage(webview?.url)) {
                vm.onUserRequestLogout(authorization)
            }
        }
    }

    /**
     * Compares scheme, host and path only, so the timestamp query is ignored: the HXX address with
     * ?timestamp=5 matches, while a redirect to another host or path does not, and a null address
     * never does.
     */
    private fun isLogoutPage(url: String?): Boolean {
        if (url == null) return false
        val current = Uri.parse(url)
        val expected = Uri.parse(getLogoutUrl())
        return current.scheme == expected.scheme &&
                current.host == expected.host &&
                current.path == expected.path
    }

    private fun onWebChromeClient() {
        webview?.webChromeClient = object : WebChromeClient() {

            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // 根据加载进度显示、更新或隐藏进度条
                indicator?.also {
                    // 0 resets, 1..10 shows, 11..94 moves the bar, and anything above 94 sets the
                    // value and then hides it; e.g. 50 only moves the bar, while 100 fills and
                    // hides it.
                    if (newProgress == 0) {
                        it.reset()
                    } else if (newProgress in 1..10) {
                        it.show()
                    } else if (newProgress in 11..94) {
                        it.setProgress(newProgress)
                    } else {
                        it.setProgress(newProgress)
                        it.hide()
                    }
                }
            }

        }
    }

    private fun onWebSettings() {
        webview?.settings?.apply {
            // Scripts must be on for the page to reach the bridge at all.
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true

            setSavePassword(false)
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            blockNetworkImage = false
            loadWithOverviewMode = false
            useWideViewPort = false
            domStorageEnabled = true
            setNeedInitialFocus(true)
            defaultTextEncodingName = "utf-8"
            defaultFontSize = 16
            minimumFontSize = 12
            setGeolocationEnabled(true)
        }
    }

    private fun onClearWeb() {
        // The blank load stops the current page, and the view is removed from its container before
        // destroy, as a WebView should be detached before it is destroyed.
        try {
            webview?.also {
                // cancel the loading the page
                it.loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                // clear history first(for expansion)
                it.clearHistory()
                // remove from parent container
                binding.logoutWebContainer.removeView(it)
                // destroy CommonWebView
                it.destroy()
            }
            // Dropping the reference turns later ?. calls on the web view into no-ops.
            webview = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back always closes the screen instead of going back through the page history.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // A dialog still showing would leak this window; a recreated screen shows its own.
        if (vm.loading.value == true) mLoadingDialog.dismiss()
        // Tears down the web view, which holds this activity as its context and as its bridge
        // object.
        onClearWeb()
    }

}
