package com.pridenia.english.app

import com.pridenia.english.usecase.AssemblePosterUseCase
import com.pridenia.english.usecase.CheckUpdateUseCase
import com.pridenia.english.usecase.DownloadApkUseCase
import com.pridenia.english.usecase.DownloadFileUseCase
import com.pridenia.english.usecase.FeedbackUseCase
import com.pridenia.english.usecase.GetCategoryGroupUseCase
import com.pridenia.english.usecase.GetStringUseCase
import com.pridenia.english.usecase.RegisterCourseUseCase
import com.pridenia.english.usecase.UploadFileUseCase
import com.pridenia.english.usecase.course.GetCourseListUseCase
import com.pridenia.english.usecase.course.GetStudyReportUseCase
import com.pridenia.english.usecase.user.BindPhoneNumUseCase
import com.pridenia.english.usecase.user.BindWeChatUseCase
import com.pridenia.english.usecase.user.GetCategoryUseCase
import com.pridenia.english.usecase.user.GetVerificationCodeUseCase
import com.pridenia.english.usecase.user.LoginByPhoneUseCase
import com.pridenia.english.usecase.user.LoginByWeChatUseCase
import com.pridenia.english.usecase.user.LogoutUseCase2
import com.pridenia.english.usecase.user.UpdateUserInfoUseCase
import com.pridenia.english.usecase.user.UserInfoUseCase
import org.koin.dsl.module

/**
 * Every entry is a factory, so each injection builds a new use case. Each get() is resolved by the
 * type of that constructor parameter. A type that no module provides fails only when the use case
 * is first requested.
 */
internal val useCaseModule = module {
    factory { GetStringUseCase(get(), get(), get()) }
    factory { DownloadApkUseCase(get(), get(), get(), get()) }
    factory { DownloadFileUseCase(get(), get(), get()) }
    factory { AssemblePosterUseCase(get(), get(), get(), get()) }

    factory { UploadFileUseCase(get()) }

    /* 用户授权相关的用例 */
    factory { LoginByWeChatUseCase(get(), get(), get(),get()) }
    factory { LoginByPhoneUseCase(get(), get(), get(),get()) }
    factory { BindWeChatUseCase(get(), get(), get(), get()) }
    factory { LogoutUseCase2(get(),get()) }
    factory { UserInfoUseCase(get(), get()) }
    factory { BindPhoneNumUseCase(get(), get(), get()) }

    /* 用户中心 */
    factory { UpdateUserInfoUseCase(get(), get(), get()) }
    factory { GetVerificationCodeUseCase(get(), get(), get()) }

    /* 题目列表 */
    factory { GetCourseListUseCase(get()) }
    factory { FeedbackUseCase(get()) }
    factory { GetStudyReportUseCase(get(), get()) }

    factory { CheckUpdateUseCase(get(), get()) }

    /* 题目分类 */
    factory { GetCategoryUseCase(get()) }
    factory { GetCategoryGroupUseCase(get()) }
    // The number of get() calls must match the constructor's parameters, so adding a parameter
    // means adding a get() here too.
    factory { RegisterCourseUseCase(get(), get(), get()) }
}
