/*
 * Sets up the analytics SDK by calling UMConfigure.init with the stored application, app key and
 * channel for a phone device.
 */
package com.pridenia.english.umeng

import android.app.Application
import com.umeng.commonsdk.UMConfigure
import hx.infrastructure.facility.Installer
import org.koin.core.module.Module

/**
 * [UMConfigure]
 */
class UmengInstaller(private val app: Application, private val umengAppKey: String, private val umengChannel: String) :
    Installer() {
    override fun doInstall() {
        // no push secret
        UMConfigure.init(app, umengAppKey, umengChannel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }

    companion object {
        /**
         * The channel is always "android" here, and the Koin single definition keeps one shared
         * instance per container.
         */
        fun Module.single(
                app: Application,
                appKey: String
        ) = single { UmengInstaller(app, appKey, "android") }
    }
}
