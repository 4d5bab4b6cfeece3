/*
 * Fetches the share text for a category id from CourseService and fails when the server returns
 * none.
 */
package com.pridenia.english.usecase.user

import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class GetCategoryUseCase(private val courseService: CourseService) : BaseUseCase2<Int, String>() {

    override fun doExecute(params: Int): Single<String> {
        return courseService.getCategory(params).handleUniformResponse().map {
            // Null and empty categoryShare both fail the Single with IllegalStateException, so the
            // emitted String is never empty.
            if (it.categoryShare.isNullOrEmpty()) {
                throw IllegalStateException("share char is empty")
            } else {
                it.categoryShare
            }
        }
    }

    override fun getDiagnosticID(): String {
        return "GetCategoryUseCase"
    }
}
