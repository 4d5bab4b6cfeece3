/*
 * Top-level helpers exposed through the shared Cocos class. They log each call and answer queries
 * for network type, host name, update state and request headers. Analytics, update checks and
 * remote JSON fetches are handed off as events on the default EventBus.
 */
@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import android.content.Context
import android.net.ConnectivityManager

import com.google.gson.Gson
import com.pridenia.english.page.update.UpdateActivity

import hx.infrastructure.app.application
import hx.infrastructure.app.versionName
import hx.infrastructure.env.Env

import org.greenrobot.eventbus.EventBus

import timber.log.Timber

val cocosLog: Timber.Tree get() = Timber.tag("cocos")

val context: Context get() = application

fun networkStatus(): String {
    // Stays "undefine" when there is no manager or no active network, or when any exception is
    // thrown; Wi-Fi gives "wifi", -1 gives "noNetWork", and every other type is reported as "4G".
    var networkType = "undefine"
    try {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        networkType = when (manager?.activeNetworkInfo?.type) {
            null -> networkType
            ConnectivityManager.TYPE_WIFI -> "wifi"
            -1 -> "noNetWork"
            else -> "4G"
        }
    } catch (ignore: Exception) {
    }
    cocosLog.i("networkStatus=%s", networkType)
    return networkType
}

fun getHost(): String {
    // Production wins over Env.env, and any environment other than Beta or Test maps to "product".
    val host = if (Env.isProduction) {
        "product"
    } else when (Env.env) {
        Env.Beta -> "beta"
        Env.Test -> "test"
        else -> "product"
    }
    cocosLog.i("getHost:%s", host)
    return host
}

fun ymEvent(event: String?) {
    cocosLog.i("ymEvent=%s", event)
    if (event != null) {
        EventBus.getDefault().post(UmengEvent(event))
    }
}

fun checkUpdateVersion(): Boolean {
    cocosLog.i("needUpdateVersion")
    EventBus.getDefault().post(CheckUpdateEvent)
    // The answer comes from whatever UpdateActivity.updateInfo holds after the post, and null info
    // gives false.
    return UpdateActivity.updateInfo?.let { UpdateActivity.needUpdate(it.version) } ?: false
}

fun getRemoteJson(url: String?) {
    cocosLog.i("getRemoteJson: url=%s", url)
    if (url != null) {
        EventBus.getDefault().post(GetRemoteJson(url))
    }
}

fun getHeaders(): String {
    // The result is a one-key JSON object whose key is "app-version".
    val headers = mutableMapOf("app-version" to versionName)
    return Gson().toJson(headers)
}
