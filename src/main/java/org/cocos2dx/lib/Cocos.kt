@file:JvmName("Cocos")

package org.cocos2dx.lib

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import java.net.HttpURLConnection
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.SecureRandom
import java.security.cert.X509Certificate

import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

var debug = false
var buglyAppId = ""
var jsKey = ""

fun initCocos(context: Context, _buglyAppId: String, _jsKey: String, _debug: Boolean = false) {
    Log.i("Cocos",
        "initCocos: $context, ${_buglyAppId}, ${_debug}")

    debug = _debug
    buglyAppId = _buglyAppId
    jsKey = _jsKey

    loadNativeLibraries(context)
}

fun loadNativeLibraries(context: Context) {
    try {
        val mAI = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA
        )
        val lib_name = mAI.metaData.getString("android.app.lib_name") ?: throw NullPointerException()
        System.loadLibrary(lib_name)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// Accepts every certificate; meant for debugging only.
private fun debutTrustManager(): X509TrustManager =
    object : X509TrustManager {
        override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {}
        override fun getAcceptedIssuers(): Array<X509Certificate> = arrayOf()
    }

@Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
private fun debugSSLSocketFactor(): SSLSocketFactory {
    val sslContext = SSLContext.getInstance("TLS")
    sslContext.init(null, arrayOf(debutTrustManager()) as Array<TrustManager>, SecureRandom())
    return sslContext.socketFactory
}

// Disables TLS verification and logs full request/response bodies.
fun OkHttpClient.Builder.debug() {
    hostnameVerifier(
        object : HostnameVerifier {
            override fun verify(hostname: String?, session: SSLSession?): Boolean = true
        }
    )
    try {
        sslSocketFactory(debugSSLSocketFactor(), debutTrustManager())
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    }
    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
}

// Disables TLS verification on HTTPS connections; plain HTTP is left untouched.
fun HttpURLConnection.debug() {
    if (this !is HttpsURLConnection) return
    hostnameVerifier = object : HostnameVerifier {
        override fun verify(s: String?, sslSession: SSLSession?): Boolean = true
    }
    try {
        sslSocketFactory = debugSSLSocketFactor()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    }
}
