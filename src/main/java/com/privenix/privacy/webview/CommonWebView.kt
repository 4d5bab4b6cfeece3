/*
 * Builds a WebView that, on API 22 and lower, is handed a context created from an empty
 * Configuration instead of the caller's. Every constructor chains to the three-argument one, which
 * applies the swap.
 */
package com.privenix.privacy.webview

import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.util.AttributeSet
import android.webkit.WebView

/**
 * 构造时替换 context：API 23 以下使用新的 Configuration 创建 context
 */
class CommonWebView : WebView {

	constructor(context: Context) : this(context, null)

	constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

	constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
			super(replaceContext(context), attrs, defStyleAttr)

	companion object {
		fun replaceContext(context: Context): Context {
			return if (Build.VERSION.SDK_INT < 23) {
				context.createConfigurationContext(Configuration())
			} else {
				// API 23 and above keep the caller's context unchanged.
				context
			}
		}
	}

}
