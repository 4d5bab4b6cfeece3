/*
 * Looks up a course's share character and term id within a category group. The second value of the
 * Pair param selects the group to fetch, and the first is the course id to match. The result pairs
 * shareChar with termId, and every other outcome fails with IllegalStateException.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.CourseService
import io.reactivex.Single

class GetCategoryGroupUseCase(
    private val courseService: CourseService
) : BaseUseCase2<Pair<Long, String>, Pair<String, String>>() {

    override fun doExecute(params: Pair<Long, String>): Single<Pair<String, String>> {
        return courseService.getCategoryGroup(params.second)
            .handleUniformResponse()
            .map {
                val items = it.items
                if (items == null || items.isEmpty()) throw IllegalStateException("items is empty")
                // The first item with a matching courseId decides the result. It returns its pair,
                // or fails if either value is null or empty, without looking at later items. If
                // nothing matches, control falls through to the error below.
                items.forEach {
                    if (it.courseId == params.first) {
                        val shareChar = it.shareChar
                        val termId = it.termId
                        if (shareChar.isNullOrEmpty() || termId.isNullOrEmpty()) {
                            throw IllegalStateException("share_char/term_id is empty")
                        } else {
                            return@map Pair(shareChar, termId)
                        }
                    }
                }
                throw IllegalStateException("response is illegal")
            }
    }

    override fun getDiagnosticID(): String = "GetCategoryGroupUseCase"
}
