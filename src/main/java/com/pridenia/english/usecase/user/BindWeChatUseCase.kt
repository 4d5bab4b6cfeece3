/*
 * Binds a WeChat account by checking the raw response itself instead of calling
 * handleUniformResponse. The code must fall in the 21xxx range, and its second-lowest bit decides
 * isWeChatBound. The key, expiry and that flag are then saved on the local user.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.internal.base.ApiException
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class BindWeChatUseCase(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService
) : BaseUseCase2<AccountService.BindWeChatReq, AccountService.LoginData>() {

    override fun doExecute(params: AccountService.BindWeChatReq): Single<AccountService.LoginData> {
        return accountService.bindWeChat(params).map {
            // Integer division drops the last three digits. For example, 21002 / 1000 = 21 passes,
            // while 40001 / 1000 = 40 raises ApiException carrying the server's code and message.
            if (it.code / 1000 != 21) { // 传入的是错误码，取千位以上
                throw ApiException(it.code, it.msg)
            }
            val data = it.data ?: throw NullPointerException("data is null")
            // With code 21002, 21002 and 2 = 2, so isWeChatBound becomes false; with 21001 the
            // result is 0, so it becomes true.
            data.isWeChatBound = (it.code and 0x02) == 0 // 最低位: 手机号绑定情况 (0 已绑定; 1 未绑定)，次低位: 微信绑定情况 (0 已绑定; 1 未绑定)
            data
        }.map {
            it.key
                ?: throw  NullPointerException()
            val oldUser = localDataSource.getUser()
            // The local user takes the decoded flag, so a response whose bit says not bound can
            // clear a previously true isWeChatBound.
            val newUser = oldUser.copy(key = it.key, expire = it.expire, isWeChatBound = it.isWeChatBound)
            localDataSource.setUser(oldUser, newUser)
            it
        }
    }

    override fun getDiagnosticID(): String {
        return "BindWeChatUseCase"
    }
}
