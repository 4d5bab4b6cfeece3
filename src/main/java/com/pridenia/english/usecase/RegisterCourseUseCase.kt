/*
 * Registers a course by sending the pair's two strings to the course service and emitting only the
 * teacherId of the response.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.CourseService

import io.reactivex.Single

class RegisterCourseUseCase(
    private val courseService: CourseService,
) : BaseUseCase2<Pair<String, String>, Long>() {
    /**
     * The pair maps in order to the request's two fields; an unwrapped error response fails the
     * Single.
     */
    override fun doExecute(params: Pair<String, String>): Single<Long> =
        courseService.registerCourse(
            CourseService.RegisterCourseReq(
                params.first,
                params.second,
            )
        ).handleUniformResponse().map { it.teacherId }

    override fun getDiagnosticID(): String = "RegisterCourseUseCase"
}
