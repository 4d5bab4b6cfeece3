/*
 * Asks CommonService for a poster and turns the response into the image URL.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.internal.base.ApiException
import io.reactivex.Single

class AssemblePosterUseCase(private val commonService: CommonService) :
    BaseUseCase2<CommonService.AssemblePoster, String>() {
    override fun getDiagnosticID(): String = "AssemblePosterUseCase"

    override fun doExecute(params: CommonService.AssemblePoster): Single<String> {
        return commonService.assemblePoster(params)
            .map {
                // Any code other than 200 fails the Single with ApiException; a 200 with null data
                // fails with NullPointerException.
                if (it.code != 200) {
                    throw ApiException(it.code, it.msg)
                }
                (it.data ?: throw NullPointerException()).imageUrl
            }
    }
}
