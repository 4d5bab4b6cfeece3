/*
 * Shows the service or privacy protocol in a WebView that is built and attached in code, choosing
 * the protocol from the integer extra that launch puts on the intent. initView adds the WebView
 * and a top progress indicator, installs the clients and settings, then sets the toolbar title and
 * starts loading the remote URL from ProtocolManager. If the main page fails, the WebViewClient
 * reloads the same protocol from the path ProtocolManager supplies instead. onDestroy blanks,
 * detaches and destroys the WebView.
 */
package com.privenix.privacy.protocol

import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.privenix.privacy.BasePrivacyActivity
import com.privenix.privacy.R
import com.privenix.privacy.constant.ProtocolConst
import com.privenix.privacy.databinding.ActivityProtocolDetailBinding
import com.privenix.privacy.view.PrivacyToolbar
import com.privenix.privacy.webview.CommonWebView
import com.privenix.privacy.webview.WebIndicator

class ProtocolDetailActivity : BasePrivacyActivity<ActivityProtocolDetailBinding>() {

    /**
     * Created in onAddWeb and nulled in onClearWeb, so every use goes through a safe call.
     */
    private var webView: CommonWebView? = null
    private var indicator: WebIndicator? = null

    // 1 = service protocol, 2 = privacy protocol
    private var type: Int = ProtocolConst.TYPE_SERVICE_PROTOCOL

    override fun initIntent(intent: Intent) {
        super.initIntent(intent)
        // The service protocol is the default when the extra is absent; a value matching neither
        // type leaves the title unset and loads nothing, since each when block skips it.
        type = intent.getIntExtra(KEY_PROTOCOL_TYPE, ProtocolConst.TYPE_SERVICE_PROTOCOL)
    }

    override fun itViewBinding(inflater: LayoutInflater): ActivityProtocolDetailBinding {
        return ActivityProtocolDetailBinding.inflate(inflater)
    }

    override fun itToolbar(): PrivacyToolbar = binding.toolbar

    override fun initView() {
        super.initView()
        // The clients are installed before initProtocolStyle starts the first load, so that page's
        // progress and errors reach them.
        onAddWeb()
        onSetWeb()
        initProtocolStyle()
    }

    private fun initProtocolStyle() {
        when (type) {
            ProtocolConst.TYPE_SERVICE_PROTOCOL -> {
                binding.toolbar.mTitle = getString(R.string.hx_protocol_service)
            }
            ProtocolConst.TYPE_PRIVACY_PROTOCOL -> {
                binding.toolbar.mTitle = getString(R.string.hx_protocol_privacy)
            }
        }
        onOpenOssProtocol()
    }

    private fun onAddWeb() {
        val context = this
        webView = CommonWebView(context)
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        val webParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        )
        webView?.layoutParams = webParams
        binding.protocolWebContainer.addView(webView)

        // Added after the WebView, so it draws above it at the top of the container; it starts
        // hidden and is shown only once progress is reported.
        indicator = WebIndicator(context).apply {
            setColor(ContextCompat.getColor(context, R.color.privacy_red))
            val layoutParams = defaultLayoutParams()
            layoutParams.gravity = Gravity.TOP
            binding.protocolWebContainer.addView(this, layoutParams)
            visibility = View.GONE
        }
    }

    private fun onSetWeb() {
        onWebViewClient()
        onWebChromeClient()
        onWebSettings()
    }

    private fun onWebViewClient() {
        webView?.webViewClient = object : WebViewClient() {
            override fun onReceivedError(
                view: WebView?,
                errorCode: Int,
                description: String?,
                failingUrl: String?
            ) {
                super.onReceivedError(view, errorCode, description, failingUrl)
                // On 23 and later, the base implementation of the newer overload can forward
                // main-frame errors to this one, so the version check keeps the fallback from
                // running twice for one failure.
                if (Build.VERSION.SDK_INT < 23) {
                    onOpenAssetsProtocol()
                }
            }

            override fun onReceivedError(
                view: WebView?,
                request: WebResourceRequest?,
                error: WebResourceError?
            ) {
                super.onReceivedError(view, request, error)
                // From 23 on, this overload is called for any failing resource, so only a failing
                // main page falls back.
                if (Build.VERSION.SDK_INT >= 23 && request?.isForMainFrame == true) {
                    onOpenAssetsProtocol()
                }
            }
        }
    }

    private fun onOpenOssProtocol() {
        var url: String? = null
        when (type) {
            ProtocolConst.TYPE_SERVICE_PROTOCOL -> {
                url = ProtocolManager.getServiceProtocolUrl()
            }
            ProtocolConst.TYPE_PRIVACY_PROTOCOL -> {
                url = ProtocolManager.getPrivacyProtocolUrl()
            }
        }
        if (url != null) {
            // The current millisecond time as a query makes each open a distinct URL, so a cached
            // copy is not reused.
            val newUrl = url+"?timestamp="+System.currentTimeMillis()
            webView?.loadUrl(newUrl)
        }
    }

    private fun onOpenAssetsProtocol() {
        var assetsPath: String? = null
        when (type) {
            ProtocolConst.TYPE_SERVICE_PROTOCOL -> {
                assetsPath = ProtocolManager.getServiceProtocolPath()
            }
            ProtocolConst.TYPE_PRIVACY_PROTOCOL -> {
                assetsPath = ProtocolManager.getPrivacyProtocolPath()
            }
        }
        if (assetsPath != null) {
            // The path goes straight to loadUrl, so ProtocolManager has to return it in a form the
            // WebView can load.
            webView?.loadUrl(assetsPath)
        }
    }

    private fun onWebChromeClient() {
        webView?.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                indicator?.let {
                    // Progress 0 resets the bar, 1 to 10 only shows it, 11 to 94 set its value,
                    // and 95 and above set the value and then hide it; for example, 100 fills the
                    // bar and hides it.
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
        // Returns early if the WebView was never created or has already been cleared.
        val webSet = webView?.settings ?: return
        webSet.javaScriptEnabled = true
        webSet.javaScriptCanOpenWindowsAutomatically = true
        webSet.savePassword = false
        // Lets a secure page load plain HTTP sub-resources.
        webSet.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        webSet.blockNetworkImage = false
        webSet.loadWithOverviewMode = false
        webSet.useWideViewPort = false
        webSet.domStorageEnabled = true
        webSet.setNeedInitialFocus(true)
        webSet.defaultTextEncodingName = "utf-8"
        webSet.defaultFontSize = 16
        webSet.minimumFontSize = 12
        webSet.setGeolocationEnabled(true)
    }

    private fun onClearWeb() {
        try {
            webView?.apply {
                // Loading empty HTML first stops the current page and its scripts before the view
                // is detached; destroy comes last because the view must not be used afterwards.
                loadDataWithBaseURL(null, "", "text/html", "utf-8", null)
                clearHistory()
                binding.protocolWebContainer.removeView(this)
                destroy()
            }
            // Nulling the field makes any later safe call skip the destroyed view.
            webView = null
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back always closes the screen instead of going back through the WebView history.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        onClearWeb()
    }

    companion object {
        private const val KEY_PROTOCOL_TYPE = "key_protocol_type"

        /**
         * type should be one of the ProtocolConst protocol types; any other value opens a page
         * with no title and no content.
         */
        fun launch(context: Context, type: Int) {
            val intent = Intent(context, ProtocolDetailActivity::class.java)
            intent.putExtra(KEY_PROTOCOL_TYPE, type)
            context.startActivity(intent)
        }
    }
}
