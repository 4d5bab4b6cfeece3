package com.pridenia.english.app

import com.pridenia.english.R
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.config.AppConfig
import hx.infrastructure.app.App
import hx.infrastructure.app.debuggable
import org.cocos2dx.lib.initCocos
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import timber.log.Timber

class EnglishApplication : App() {

    override fun onCreate() {
        super.onCreate()
        if (debuggable) Timber.plant(Timber.DebugTree())
        // A process creates one Application; tests create one per test in the same JVM.
        stopKoin()
        startKoin {
            androidContext(this@EnglishApplication)
            modules(koinModules)
        }
        // platform 11, as the app's requests send it; the protocol update JSON beside the protocol pages
        PrivacyManager.init(this, AppConfig(11, getString(R.string.app_name), PROTOCOL_UPDATE_URL), isDebug = debuggable)
        initCocos(this, "YOUR_BUGLY_APP_ID", "YOUR_JS_KEY", debuggable)
    }

    companion object {
        private const val PROTOCOL_UPDATE_URL = "https://docs.example/app/protocol/update/protocol.json"
    }
}
