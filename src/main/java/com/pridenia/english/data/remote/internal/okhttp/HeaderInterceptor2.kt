/*
 * Stamps each request with a User-Agent, the app version, an authorization token and no-cache. The
 * token function runs on every request, so a changed token is used from the next call on. The
 * User-Agent comes from WebView's default, or from the http.agent property if that throws.
 */
package com.pridenia.english.data.remote.internal.okhttp

import android.content.Context
import android.webkit.WebSettings
import hx.infrastructure.app.versionName
import okhttp3.Interceptor
import okhttp3.Response

class HeaderInterceptor2(private val context: Context, private val getToken: ()-> String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()

        // removeHeader makes User-Agent a replacement, while the other three use addHeader, which
        // keeps any existing value alongside.
        builder.removeHeader("User-Agent").addHeader("User-Agent", getUserAgent())
        builder.addHeader("app-version", versionName)
        builder.addHeader("Authorization", getToken())
        builder.addHeader("Cache-Control", "no-cache")

        return chain.proceed(builder.build())
    }

    private fun getUserAgent(): String {
        var userAgent: String?
        try {
            userAgent = WebSettings.getDefaultUserAgent(context)
        } catch (e: Exception) {
            userAgent = System.getProperty("http.agent")
        }
        val sb = StringBuffer()

        if (userAgent != null) {
            var i = 0
            val length = userAgent.length
            while (i < length) {
                val c = userAgent[i]
                if (c <= '\u001f' || c >= '\u007f') {
                    sb.append(String.format("\\u%04x", c.code))
                } else {
                    sb.append(c)
                }
                i++
            }
        }
        return sb.toString()
    }
}
