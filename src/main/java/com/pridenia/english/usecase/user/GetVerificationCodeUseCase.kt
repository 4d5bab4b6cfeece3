/*
 * Requests a verification code for the given string, wrapped in a VerificationCodeReq, and emits
 * the service's payload typed as Any.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.remote.user.AccountService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class GetVerificationCodeUseCase(private val accountService: AccountService) : BaseUseCase2<String, Any>() {

    override fun doExecute(params: String): Single<Any> {
        // No format check is made here, so an empty string is sent as is.
        val req = AccountService.VerificationCodeReq(params)
        return accountService.getVerificationCode(req).handleUniformResponse()
    }

    override fun getDiagnosticID(): String {
        return "GetVerificationCodeUseCase"
    }
}
