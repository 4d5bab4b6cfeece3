package com.pridenia.english.app

import android.app.Application
import android.content.Context

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.local.internal.sp.AppDataPrefs
import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.internal.OkHttpClientFactory
import com.pridenia.english.data.remote.internal.RetrofitFactory
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.umeng.UmengInstaller
import com.pridenia.english.umeng.UmengLogService
import com.pridenia.english.wxapi.WXApiUtil

import hx.infrastructure.android.app.CrashHandler
import hx.infrastructure.android.app.ToastMaker
import hx.infrastructure.facility.LogService

import org.koin.dsl.module

import retrofit2.Retrofit

val appModule = module {
    // Created eagerly so the crash handler is installed as soon as Koin starts
    single(createdAtStart = true) { CrashHandler(get<Application>(), get<LogService>()).apply { install() } }
    single { ToastMaker(get<Application>()) }
    single { WXApiUtil(get<Context>(), "YOUR_WECHAT_APP_ID", get<ToastMaker>()) }
    single { UserPrefs(get<Context>()) }
    single { AppDataPrefs(get<Context>()) }
    single { LocalDataSource(get<UserPrefs>(), get<AppDataPrefs>()) }
    // Resolving LogService also installs the Umeng SDK, and the eager CrashHandler asks for it, so
    // this runs when Koin starts.
    single<LogService> { UmengLogService(get<Application>(), UmengInstaller(get<Application>(), "YOUR_UMENG_APP_KEY", getChannel()).apply { install() }) }
}

val networkModule = module {
    // Only the Retrofit instance is registered; its OkHttp client cannot be resolved on its own.
    // UserPrefs comes from appModule, so both modules must be loaded.
    single { OkHttpClientFactory.create(get<Context>(), get<UserPrefs>()).run { RetrofitFactory.create(this) } }
    // CommonService and AccountService share this one Retrofit instance and its client.
    single { get<Retrofit>().create(CommonService::class.java) }
    single { get<Retrofit>().create(AccountService::class.java) }
}

val useCaseModule = module {
}

val koinModules = listOf(appModule, networkModule, useCaseModule)
