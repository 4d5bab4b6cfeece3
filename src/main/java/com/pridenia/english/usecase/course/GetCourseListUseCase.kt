/*
 * Fetches the course list for a request by sending its map form to CourseService, and turns a null
 * or empty list into an empty one.
 */
package com.pridenia.english.usecase.course

import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class GetCourseListUseCase(private val courseService: CourseService) : BaseUseCase2<CourseService.CourseListReq, List<CourseService.Course>>() {
    override fun doExecute(params: CourseService.CourseListReq): Single<List<CourseService.Course>> {
        // After the uniform-response step, the next map swaps a null or empty courseList for a new
        // ArrayList, so subscribers never receive null.
        return courseService.getCourseList(params.toMap()).handleUniformResponse()
            .map { it.courseList.let { list -> if (list.isNullOrEmpty()) arrayListOf() else list } }
    }

    override fun getDiagnosticID(): String {
        return "GetCourseListUseCase"
    }
}
