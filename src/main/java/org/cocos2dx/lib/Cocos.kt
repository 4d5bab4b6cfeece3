/*
 * Stores the settings passed to initCocos in top-level variables and loads the app's native
 * library. It also adds debug() extensions that give OkHttp builders and HttpURLConnections TLS
 * built from the platform's default trust store and host-name check, plus full body logging on
 * OkHttp.
 */
@file:JvmName("Cocos")

package org.cocos2dx.lib

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import java.net.HttpURLConnection
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import java.security.KeyStore
import java.security.SecureRandom

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Set by initCocos; until then they keep these initial values.
 */
var debug = false
var buglyAppId = ""
var jsKey = ""

fun initCocos(context: Context, _buglyAppId: String, _jsKey: String, _debug: Boolean = false) {
    // The jsKey value is left out of this log line.
    Log.i("Cocos",
        "initCocos: $context, ${_buglyAppId}, ${_debug}")

    debug = _debug
    buglyAppId = _buglyAppId
    jsKey = _jsKey

    loadNativeLibraries(context)
}

fun loadNativeLibraries(context: Context) {
    try {
        val appInfo = context.packageManager.getApplicationInfo(
            context.packageName, PackageManager.GET_META_DATA
        )
        // The library name comes from a manifest meta-data entry. A missing entry throws here, and
        // that or any other failure is only printed, so initCocos still returns normally without
        // the library loaded.
        val libName = appInfo.metaData.getString("android.app.lib_name") ?: throw NullPointerException()
        System.loadLibrary(libName)
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

// The platform's default trust manager, so certificates are still checked while debugging.
private fun debugTrustManager(): X509TrustManager =
    TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
        // A null KeyStore makes the factory use the system's default CA certificates.
        init(null as KeyStore?)
        trustManagers.filterIsInstance<X509TrustManager>().first()
    }

@Throws(KeyManagementException::class, NoSuchAlgorithmException::class)
private fun debugSSLSocketFactory(): SSLSocketFactory {
    val sslContext = SSLContext.getInstance("TLS")
    // Null key managers mean no client certificate is offered.
    sslContext.init(null, arrayOf(debugTrustManager()), SecureRandom())
    return sslContext.socketFactory
}

// Keeps the platform's TLS verification and logs full request/response bodies.
fun OkHttpClient.Builder.debug() {
    hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
    try {
        // If TLS setup fails, the exception is printed and the builder keeps its current socket
        // factory, but logging is still added.
        sslSocketFactory(debugSSLSocketFactory(), debugTrustManager())
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    }
    addInterceptor(HttpLoggingInterceptor().apply { level = HttpLoggingInterceptor.Level.BODY })
}

// Keeps the platform's TLS verification on HTTPS connections; plain HTTP is left untouched.
fun HttpURLConnection.debug() {
    if (this !is HttpsURLConnection) return
    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier()
    try {
        // Each call builds a fresh SSLContext; on failure the connection keeps its current
        // factory.
        sslSocketFactory = debugSSLSocketFactory()
    } catch (e: NoSuchAlgorithmException) {
        e.printStackTrace()
    } catch (e: KeyManagementException) {
        e.printStackTrace()
    }
}
