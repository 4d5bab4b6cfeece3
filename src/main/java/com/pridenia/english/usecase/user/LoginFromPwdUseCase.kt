/*
 * Logs a user in with cellphone and password. The request goes out through userService, its reply
 * passes through handleUniformResponse, and the result is then paired with the password and handed
 * to StoreUserWhenLoggedInUseCase, whose Single becomes this use case's result.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.remote.internal.bean.UserInfo
import com.pridenia.english.data.remote.user.UserService
import com.pridenia.english.usecase.BaseUseCase2
import com.pridenia.english.usecase.user.internal.StoreUserWhenLoggedInUseCase

import io.reactivex.Single

class LoginFromPwdUseCase(
    private val storeUserWhenLoggedInUseCase: StoreUserWhenLoggedInUseCase,
    private val userService: UserService
) :
        BaseUseCase2<LoginFromPwdUseCase.Params, Any>() {

    override fun doExecute(params: Params): Single<Any> {
        // The literal "password" goes in the first Request slot, ahead of the cellphone, password
        // and refer_id values from Params.
        return userService.loginFromPwd(
                UserInfo.Request("password", params.cellphone, params.password, params.refer_id)
        ).handleUniformResponse().flatMap {
            return@flatMap storeUserWhenLoggedInUseCase.nest(it to params.password)
        }
    }

    class Params(val cellphone: String, val password: String, val refer_id: String)

    override fun getDiagnosticID(): String {
        return "LoginFromPwdUseCase"
    }
}
