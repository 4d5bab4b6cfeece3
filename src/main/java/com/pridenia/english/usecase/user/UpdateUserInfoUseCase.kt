/*
 * Sends a profile update to the server and, on success, merges the returned info into the locally
 * stored user. A guest is rejected before any request. Otherwise the response goes through the
 * uniform handling, a missing user body becomes an error, and the stored user is rewritten.
 * Subscribers receive the server's info, not the merged user.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.domain.Gender
import com.pridenia.english.domain.isGuest
import com.pridenia.english.domain.UserType
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class UpdateUserInfoUseCase(
    private val localDataSource: LocalDataSource,
    private val accountService: AccountService,
) : BaseUseCase2<AccountService.UpdateUserInfoReq, AccountService.UserInfo>() {

    override fun doExecute(params: AccountService.UpdateUserInfoReq): Single<AccountService.UserInfo> {
        // The guest error is raised inside the returned Single rather than thrown from doExecute,
        // so the caller gets it through the subscriber.
        if (localDataSource.getUser().isGuest()) {
            return Single.fromCallable {
                throw NotLoggedInException()
            }
        }
        // The stored user is read again when the response arrives, so the merge starts from
        // current local state; fields the copy doesn't list keep their old values, and setUser
        // gets both the old and the new user.
        return accountService.updateUserInfo(params)
            .handleUniformResponse()
            .map { it.user ?: throw NullPointerException() }
            .map { userInfo ->
                localDataSource.getUser().let { oldUser ->
                    oldUser.copy(
                        avatarUrl = userInfo.avatarUrl,
                        cellphone = userInfo.phoneNum,
                        city = userInfo.city,
                        gender = Gender(userInfo.gender),
                        userName = userInfo.nickname,
                        childName = userInfo.childName,
                        number = userInfo.number.toString(),
                        province = userInfo.province,
                        userType = UserType(userInfo.vipType),
                        birthday = userInfo.birthday,
                        userId = userInfo.userId,
                    ).also { localDataSource.setUser(oldUser, it) }
                }
                // The raw server info is emitted, not the merged User.
                userInfo
            }
    }

    override fun getDiagnosticID() = "UpdateUserInfoUseCase"
}
