/*
 * Sends each logging call to MobclickAgent after first writing it to Timber, so events, errors and
 * page lifecycle calls also appear in local logs. UmengInstaller is only checked once, at
 * construction.
 */
package com.pridenia.english.umeng

import android.app.Application
import android.content.Context
import com.umeng.analytics.MobclickAgent
import hx.infrastructure.facility.LogService
import org.koin.core.module.Module
import timber.log.Timber

/**
 * [MobclickAgent]
 */
class UmengLogService(private val app: Application, umengInstaller: UmengInstaller) : LogService {
    init {
        // This only warns: construction goes on, and later calls still reach MobclickAgent even if
        // the SDK was not initialized.
        if (!umengInstaller.isInstalled) {
            Timber.w("UmengInstaller 未安装")
        }
    }

    override fun event(message: String) {
        Timber.d("event: $message")
        MobclickAgent.onEvent(app, message)
    }

    override fun event(key: String, message: String) {
        Timber.d("event: $key, $message")
        MobclickAgent.onEvent(app, key, message)
    }

    override fun event(key: String, map: Map<String, String>) {
        Timber.d("event: $key, $map")
        MobclickAgent.onEvent(app, key, map)
    }

    override fun eventValue(key: String, map: Map<String, String>, value: Int) {
        Timber.d("eventValue: $key, $map, $value")
        MobclickAgent.onEventValue(app, key, map, value)
    }

    override fun error(throwable: Throwable) {
        Timber.i(throwable, "error")
        MobclickAgent.reportError(app, throwable)
    }

    override fun error(message: String) {
        Timber.i("error: $message")
        MobclickAgent.reportError(app, message)
    }

    /**
     * Pair with onPause for the same context.
     */
    override fun onResume(context: Context) {
        Timber.i("onResume: $context")
        MobclickAgent.onResume(context)
    }

    override fun onPause(context: Context) {
        Timber.i("onPause: $context")
        MobclickAgent.onPause(context)
    }

    companion object {
        /**
         * Both constructor arguments come from Koin, so Application and UmengInstaller must be
         * registered in the same container.
         */
        fun Module.single() = single { UmengLogService(get(), get()) }
    }
}
