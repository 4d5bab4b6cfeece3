/*
 * Logs in with WeChat and branches on whether the account has a phone bound. Bound accounts get
 * their key and expiry stored locally. Unbound ones must return a bind key and only have the
 * WeChat flag set on the stored user.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class LoginByWeChatUseCase(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService
) : BaseUseCase2<AccountService.LoginByWeChatReq, AccountService.LoginData>() {

    override fun doExecute(params: AccountService.LoginByWeChatReq): Single<AccountService.LoginData> {
        return accountService.login(params).map {
            if (it.code / 1000 != 21) { // 传入的是错误码，取千位以上
                throw ApiException(it.code, it.msg)
            }
            val data = it.data ?: throw NullPointerException("data is null")
            // Here the lowest bit is read: 21001 and 1 = 1 gives isPhoneNumBound false, while
            // 21002 and 1 = 0 gives true.
            data.isPhoneNumBound = (it.code and 0x01) == 0 // 最低位: 手机号绑定情况 (0 已绑定; 1 未绑定)，次低位: 微信绑定情况 (0 已绑定; 1 未绑定)
            data.isWeChatBound = true
            data
        }.map {
            val oldUser = localDataSource.getUser()
            val newUser = when (it.isPhoneNumBound) {
                false -> {
                    // Without a phone, bindKey must be present. It is not stored locally, only
                    // left on the emitted data, and the stored user keeps its old key and expiry.
                    it.bindKey
                        ?: throw NullPointerException("LoginByWeChatUseCase: bind_key is empty")
                    oldUser.copy(isWeChatBound = true)
                }
                true -> {
                    // With a phone bound, a missing key fails the Single before setUser runs.
                    it.key
                        ?: throw NullPointerException("LoginByWeChatUseCase: key is empty")
                    oldUser.copy(key = it.key, expire = it.expire, isWeChatBound = true)
                }
            }
            // setUser runs on both branches, even when only the WeChat flag changed.
            localDataSource.setUser(oldUser, newUser)
            it
        }
    }

    override fun getDiagnosticID(): String {
        return "LoginUseCase"
    }
}
