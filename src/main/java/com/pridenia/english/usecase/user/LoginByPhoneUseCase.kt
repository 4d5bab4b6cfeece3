/*
 * Logs in with a phone number. The raw response code is validated, binding flags are set on the
 * returned data, and the new key, expiry and WeChat flag are copied into the stored user.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class LoginByPhoneUseCase(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService
) : BaseUseCase2<AccountService.LoginByPhoneReq, AccountService.LoginData>() {

    override fun doExecute(params: AccountService.LoginByPhoneReq): Single<AccountService.LoginData> {
        return accountService.loginByPhone(params).map {
            // As in the WeChat binding, only codes whose value / 1000 equals 21 succeed, so
            // positive codes 21000 through 21999 pass.
            if (it.code / 1000 != 21) { // 传入的是错误码，取千位以上
                throw ApiException(it.code, it.msg)
            }
            val data = it.data ?: throw NullPointerException("data is null")
            // The phone flag is set to true without reading the code's lowest bit; only the WeChat
            // bit is decoded.
            data.isPhoneNumBound = true
            data.isWeChatBound = (it.code and 0x02) == 0 // 最低位: 手机号绑定情况 (0 已绑定; 1 未绑定)，次低位: 微信绑定情况 (0 已绑定; 1 未绑定)
            data
        }.map {
            // The key must be non-null before the stored user is replaced; otherwise the Single
            // fails with NullPointerException.
            it.key
                ?: throw  NullPointerException()
            val oldUser = localDataSource.getUser()
            // isPhoneNumBound is set on the emitted data but not copied into the stored user,
            // which takes only key, expiry and the WeChat flag.
            val newUser = oldUser.copy(key = it.key, expire = it.expire, isWeChatBound = it.isWeChatBound)
            localDataSource.setUser(oldUser, newUser)
            it
        }
    }

    override fun getDiagnosticID(): String {
        return "LoginByPhoneUseCase"
    }
}
