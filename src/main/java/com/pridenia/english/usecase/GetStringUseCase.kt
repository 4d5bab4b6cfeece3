/*
 * Fetches via commonService.getString with the given string and emits the whole response body read
 * as text.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.CommonService
import io.reactivex.Single

class GetStringUseCase(
    private val commonService: CommonService
) :
    BaseUseCase2<String, String>() {

    override fun doExecute(params: String): Single<String> {
        return commonService.getString(params).map { it.string() }
    }

    override fun getDiagnosticID(): String = "GetStringUseCase"
}
