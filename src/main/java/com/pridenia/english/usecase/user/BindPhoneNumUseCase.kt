/*
 * Binds a phone number through AccountService. On success, it writes the returned key and expiry
 * into the locally stored user and passes the response on.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class BindPhoneNumUseCase(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService
) : BaseUseCase2<AccountService.BindPhoneNumReq, AccountService.LoginData>() {

    override fun doExecute(params: AccountService.BindPhoneNumReq): Single<AccountService.LoginData> {
        return accountService.bindPhoneNum(params).handleUniformResponse().map {
            // A missing key fails the Single with NullPointerException before the local user is
            // touched.
            it.key
                ?: throw  NullPointerException()
            val oldUser = localDataSource.getUser()
            // The copy keeps every other user field, replaces key and expiry, and marks WeChat as
            // bound.
            val newUser = oldUser.copy(key = it.key, expire = it.expire, isWeChatBound = true)
            // setUser receives both the old and the new user; the response object is then emitted
            // as the result.
            localDataSource.setUser(oldUser, newUser)
            it
        }
    }

    override fun getDiagnosticID(): String {
        return "BindPhoneNumUseCase"
    }
}
