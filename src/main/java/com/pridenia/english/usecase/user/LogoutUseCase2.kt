/*
 * Logs the current user out: a guest finishes at once, otherwise the remote logout runs and the
 * stored user is then replaced by the guest user.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.domain.User
import com.pridenia.english.domain.isGuest
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

/**
 * 退出登录。
 */
class LogoutUseCase2(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService,
) : BaseUseCase2<Nothing?, Any>() { // 注意：返回值没有意义。
    override fun doExecute(params: Nothing?): Single<Any> {
        // A guest has no server session, so no request is made and the emitted true carries no
        // meaning.
        return if (localDataSource.getUser().isGuest()) {
            Single.just(true)
        } else {
            // The stored user becomes the guest only after the remote logout succeeds; a failed
            // call leaves it unchanged.
            accountService.logout().map {
                localDataSource.forceSetUser(User.GUEST)
            }
        }
    }

    override fun getDiagnosticID(): String {
        return "LogoutUseCase2"
    }
}
