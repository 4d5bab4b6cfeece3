/*
 * Logs in with a WeChat request, then saves the returned key and expiry onto the locally stored
 * user before emitting the login data.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.domain.User
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class LoginUseCase(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService
) : BaseUseCase2<AccountService.LoginByWeChatReq, AccountService.LoginData>() {

    override fun getDiagnosticID(): String = "LoginUseCase"

    override fun doExecute(params: AccountService.LoginByWeChatReq): Single<AccountService.LoginData> {
        return accountService.login(params)
            .handleUniformResponse()
            .map { data ->
                val key = data.key ?: throw NullPointerException()
                // A null key throws inside map, failing the Single before the stored user changes;
                // otherwise setUser gets both the old user and its updated copy.
                val user: User = localDataSource.getUser()
                user
                    .run { copy(key = key, expire = data.expire) }
                    .also { localDataSource.setUser(user, it) }
                // The response is emitted, not the updated user.
                data
            }
    }
}
