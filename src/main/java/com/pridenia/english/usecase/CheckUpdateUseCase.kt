/*
 * Fetches update information from CommonService and emits its data field.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.CommonService
import com.pridenia.english.data.remote.CommonService.UpdateInfo
import io.reactivex.Single

class CheckUpdateUseCase(private val commonService: CommonService): BaseUseCase2<Any, UpdateInfo>() {
    override fun doExecute(params: Any): Single<UpdateInfo> {
        return commonService.getUpdateVersion()
                .map {
                    // A response without data becomes a NullPointerException, so the Single fails
                    // instead of emitting null and takes the base error path.
                    return@map it.data?: throw NullPointerException()
                }
    }

    override fun getDiagnosticID(): String = "CheckUpdateUseCase"
}
