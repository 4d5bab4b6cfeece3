package com.pridenia.english.app

import android.app.Application
import android.content.Context

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.umeng.UmengInstaller
import com.pridenia.english.umeng.UmengLogService
import com.pridenia.english.usecase.DiagnosticUserInfoProvider
import com.pridenia.english.wxapi.WXApiUtil

import hx.infrastructure.android.app.AppInfoProvider
import hx.infrastructure.android.app.CrashHandler
import hx.infrastructure.android.app.ToastMaker
import hx.infrastructure.facility.LogService

import org.koin.dsl.bind
import org.koin.dsl.module

val appModule = module {
    // Created eagerly so the crash handler is installed as soon as Koin starts
    single(createdAtStart = true) { CrashHandler(get<Application>(), get<LogService>()).apply { install() } }
    single { ToastMaker(get<Application>()) }
    single { WXApiUtil(get<Context>(), "YOUR_WECHAT_APP_ID", get<ToastMaker>()) }
    single { UserPrefs(get<Context>()) } bind DiagnosticUserInfoProvider::class
    single { AppInfoProvider(get<Application>()) }
    single { AppDataPrefs(get<Context>()) }
    single { LocalDataSource(get<UserPrefs>(), get<AppDataPrefs>()) }
    // Resolving LogService also installs the Umeng SDK, and the eager CrashHandler asks for it, so
    // this runs when Koin starts.
    single<LogService> { UmengLogService(get<Application>(), UmengInstaller(get<Application>(), "YOUR_UMENG_APP_KEY", getChannel()).apply { install() }) }
}

val networkModule = module {
    // Only the Retrofit instance is registered; its OkHttp client cannot be resolved on its own.
    // UserPrefs comes from appModule, so both modules must be loaded.
    // CommonService, AccountService and CourseService share this one Retrofit instance and its
    // client.
    NetworkModuleDefinition(this)
}

val koinModules = listOf(appModule, networkModule, useCaseModule)
