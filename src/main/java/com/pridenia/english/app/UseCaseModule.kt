/*
 * Declares a Koin module that binds each imported use-case type to a definition object. It is
 * internal, so only code in the same Kotlin compilation module can load it. Declaring it builds
 * nothing; instances appear only when Koin resolves a type after the module is loaded.
 */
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
 * Every entry is a factory, so each injection builds a new use case, through its Definition or
 * Factory object, which resolves the constructor's parameters from the scope. A type that no module
 * provides fails only when the use case is first requested.
 */
internal val useCaseModule = module {
    // The type argument is the key Koin registers under, so a consumer must ask for exactly
    // GetStringUseCase; a request for a supertype would not match.
    factory<GetStringUseCase>(definition = GetStringUseCaseDefinition)
    factory<DownloadApkUseCase>(definition = DownloadApkUseCaseFactory)
    factory<DownloadFileUseCase>(definition = DownloadFileUseCaseFactory)
    factory<AssemblePosterUseCase>(definition = AssemblePosterUseCaseFactory)

    factory<UploadFileUseCase>(definition = UploadFileUseCaseFactory)

    /* 用户授权相关的用例 */
    factory<LoginByWeChatUseCase>(definition = LoginByWeChatUseCaseFactory)
    factory<LoginByPhoneUseCase>(definition = LoginByPhoneUseCaseFactory)
    factory<BindWeChatUseCase>(definition = BindWeChatUseCaseFactory)
    // Registered under LogoutUseCase2 itself; nothing here binds it to another type, so consumers
    // must inject that exact name.
    factory<LogoutUseCase2>(definition = LogoutUseCase2Factory)
    // The Definition and Factory suffixes differ, but both kinds of object are passed as the same
    // definition argument and fill the same role.
    factory<UserInfoUseCase>(definition = UserInfoUseCaseDefinition)
    factory<BindPhoneNumUseCase>(definition = BindPhoneNumUseCaseDefinition)

    /* 用户中心 */
    factory<UpdateUserInfoUseCase>(definition = UpdateUserInfoUseCaseDefinition)
    factory<GetVerificationCodeUseCase>(definition = GetVerificationCodeUseCaseDefinition)

    /* 题目列表 */
    factory<GetCourseListUseCase>(definition = GetCourseListUseCaseDefinition)
    factory<FeedbackUseCase>(definition = FeedbackUseCaseDefinition)
    factory<GetStudyReportUseCase>(definition = GetStudyReportUseCaseDefinition)

    // Each injection gets a new instance, so any state it holds is not shared between callers.
    factory<CheckUpdateUseCase>(definition = CheckUpdateUseCaseDefinition)

    /* 题目分类 */
    factory<GetCategoryUseCase>(definition = GetCategoryUseCaseDefinition)
    factory<GetCategoryGroupUseCase>(definition = GetCategoryGroupUseCaseDefinition)
    // Koin looks definitions up by type, so the order of entries here does not change resolution.
    factory<RegisterCourseUseCase>(definition = RegisterCourseUseCaseFactory)
}
