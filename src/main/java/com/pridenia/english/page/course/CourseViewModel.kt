/*
 * Loads course lists through a remote use case and publishes them as observable values, grouped by
 * course type and ordered by vipType. It also chains three use cases to register the user for a
 * course. getCourseList sends the result to either the "all" or the "my" list and error pair. The
 * "my" path also refills myCourseMap, keyed by course type. getCategory passes each call's result
 * into the next call and ends in termId or registerError; a success clears the matching error and
 * a failure clears the list.
 */
package com.pridenia.english.page.course

import com.pridenia.english.data.local.internal.sp.UserPrefs
import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.data.remote.CourseService.Course
import com.pridenia.english.page.base.BaseViewModel
import com.pridenia.english.usecase.GetCategoryGroupUseCase
import com.pridenia.english.usecase.RegisterCourseUseCase
import com.pridenia.english.usecase.course.GetCourseListUseCase
import com.pridenia.english.usecase.user.GetCategoryUseCase

import org.koin.core.component.inject

import timber.log.Timber

open class CourseViewModel : BaseViewModel() {
    protected val getCourseListUseCase: GetCourseListUseCase by inject()
    private val getCategoryUseCase: GetCategoryUseCase by inject()
    internal val getCategoryGroupUseCase: GetCategoryGroupUseCase by inject()
    internal val registerCourseUseCase: RegisterCourseUseCase by inject()
    internal val userPrefs: UserPrefs by inject()

    val myCourseList = VmLiveData<List<List<Course>>?>()
    val myCourseListError = VmLiveData<Throwable?>()
    val allCourseList = VmLiveData<List<List<Course>>?>()
    val allCourseListError = VmLiveData<Throwable?>()


    fun getCourseList(all: Boolean) {
        if (!all) {
            // The map is cleared before the request, so a failed load leaves it empty rather than
            // holding earlier data.
            myCourseMap.clear()
        }
        // The first request argument is 0 when loading all courses and 1 for the user's own; the
        // page size is fixed at 50.
        getCourseListUseCase.execute(this,
            CourseService.CourseListReq(if (all) 0 else 1, true, size = 50),
            { list ->
                val listSorted = reorganize(list, !all)

                if (all) {
                    allCourseList.value = listSorted
                    allCourseListError.value = null
                } else {
                    listSorted.forEach { courses ->
                        if (courses.isNotEmpty()) {
                            // groupBy gives every course in a group the same courseType, so the
                            // first course's type is the group's key and each key appears once.
                            val firstCourse = courses[0]
                            myCourseMap.put(firstCourse.courseType, courses)
                        }
                    }

                    myCourseList.value = listSorted
                    myCourseListError.value = null
                }
            },
            { err ->
                Timber.e(err, "getCourseList: all=$all")
                if (all) {
                    allCourseList.value = null
                    allCourseListError.value = err
                } else {
                    myCourseList.value = null
                    myCourseListError.value = err
                }
            })
    }

    private fun reorganize(courses: List<Course>, my: Boolean = false): List<List<Course>> {
        return courses
            .filter {
                // Only vipType 2 or 3 is kept, and vipType 4 is also kept for the user's own
                // courses.
                it.vipType == 2 || it.vipType == 3 || (my && it.vipType == 4)
            }
            .groupBy { it.courseType }
            .values
            .toMutableList()
            .sortedBy { it[0].courseType } // 根据分类ID，重排序列表
            .map { // 遍历每个分类的Item
                // vipType 2 ranks before 3, which ranks before any other type, and equal types
                // compare as 0. Because sortedWith is stable, ties keep their input order; for
                // example, a group with types [4,3,2] becomes [2,3,4].
                it.sortedWith(Comparator { o1, o2 -> // 对分类内Item进行重排序
                    when {
                        o1.vipType == o2.vipType -> 0
                        o1.vipType == 2 -> -1
                        o2.vipType == 2 -> 1
                        o1.vipType == 3 -> -1
                        o2.vipType == 3 -> 1
                        else -> 0
                    }
                })
            }
    }

    /**
     * Only the non-all path of getCourseList fills this map, and it is cleared at the start of
     * each such call.
     */
    val myCourseMap = mutableMapOf<Int, List<Course>>()

    val termId = VmLiveData<String?>()
    val registerError = VmLiveData<Throwable?>()

    fun getCategory(course: Course) {
        getCategoryUseCase.execute(this, course.courseType, { shareChar ->
            Timber.e("getCategory shareChar=" + shareChar)
            getCategoryGroupUseCase.execute(this, Pair(first = course.id, second = shareChar), { shareCharAndTermId ->
                Timber.e("getCategory shareChar2=" + shareCharAndTermId)

                // Registration uses the stored phone number and the first value from the group
                // step; teacherId is only logged.
                registerCourseUseCase.execute(this, Pair(userPrefs.cellphone, shareCharAndTermId.first), { teacherId ->
                    Timber.e("getCategory teacherId=" + teacherId)
                    // termId is taken from the group step's second value and is set only after
                    // registration succeeds.
                    termId.value = shareCharAndTermId.second
                    registerError.value = null
                }, { err ->
                    Timber.e(err, "get teacherId failed")
                    registerError.value = err
                })

            }, { err ->
                Timber.e(err, "get shareChar2 failed")
                registerError.value = err
            })
        }, { err ->
            Timber.e(err, "get category shareChar failed")
            registerError.value = err
        })
    }
}
