/*
 * Loads a study report for one course lesson. Guest users are refused, and the target user
 * defaults to the signed-in user.
 */
package com.pridenia.english.usecase.course

import com.pridenia.english.data.local.internal.LocalDataSource
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.data.remote.internal.base.NotLoggedInException
import com.pridenia.english.domain.isGuest
import com.pridenia.english.usecase.BaseUseCase2
import io.reactivex.Single

class GetStudyReportUseCase(private val localDataSource: LocalDataSource, private val courseService: CourseService) :
    BaseUseCase2<GetStudyReportUseCase.Param, CourseService.StudyReport>() {

    override fun doExecute(params: Param): Single<CourseService.StudyReport> {
        val user = localDataSource.getUser()
        return if (user.isGuest()) {
            // Guests get a Single that fails with NotLoggedInException when subscribed, and no
            // network call is made; the throw happens inside fromCallable, so doExecute itself
            // returns normally.
            Single.fromCallable { throw NotLoggedInException() }
        } else {
            // A uid of 0 means the caller's own report: for example, Param(5, 12, 0) for signed-in
            // user 88 sends uid 88. Any nonzero uid is sent as given.
            val uid: Long = if (params.uid == 0L) user.userId else params.uid
            val paramsMap = mutableMapOf("course_id" to params.courseId, "lesson_id" to params.lessonId, "uid" to uid)

            courseService.getStudyReport(paramsMap).handleUniformResponse()
        }
    }

    override fun getDiagnosticID(): String {
        return "GetStudyReportUseCase"
    }

    /**
     * @param uid 为 0 时，查询自己的数据
     */
    class Param(val courseId: Long, val lessonId: Long, val uid: Long)

}
