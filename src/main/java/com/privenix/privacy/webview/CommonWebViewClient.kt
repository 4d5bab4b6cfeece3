/*
 * Keeps http and https navigations inside the same WebView by loading them itself and returning
 * true. Any other scheme, or a null view or request, returns false so the WebView handles it by
 * default.
 */
package com.privenix.privacy.webview

import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

class CommonWebViewClient : WebViewClient() {

	companion object {

		private const val HTTP_SCHEME = "http://"

		private const val HTTPS_SCHEME = "https://"
	}

	override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
		if (view != null && request != null) {
			request.url?.toString()?.let {
				if (it.startsWith(HTTP_SCHEME) || it.startsWith(
						HTTPS_SCHEME
					)
				) {
					view.loadUrl(it)
					return true
				}
			}
		}
		return false
	}
}
