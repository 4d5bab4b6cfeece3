/*
 * Loads the user's courses page by page and publishes the accumulated list. loadingPage is nonzero
 * while a request is in flight, which blocks further calls, and lastPage counts pages that
 * returned courses. For example, with lastPage 2 page 3 is requested; 15 results make lastPage 3,
 * while 7 results also set noMore. Each success merges the new courses into the shown list, sorted
 * by signInTime with the newest first. A failure clears the list and the paging state and
 * publishes the error.
 */
package com.pridenia.english.page.mycourse

import com.pridenia.english.data.remote.CourseService
import com.pridenia.english.page.course.CourseViewModel
import timber.log.Timber

class MyCourseViewModel : CourseViewModel() {

    private var lastPage = 0
    private var loadingPage = 0
    var noMore: Boolean = false
        private set

    val myCourses = VmLiveData<List<CourseService.Course>>()
    val myCoursesError = VmLiveData<Throwable?>()
    val noCourse = VmLiveData<Boolean>()

    fun getMyCourses() {
        if (loadingPage != 0) {
            return
        }
        loadingPage = lastPage + 1

        val req = CourseService.CourseListReq(1, true, loadingPage, PAGE_SIZE)
        getCourseListUseCase
            .execute(this, req, { courses ->
                Timber.i("getMyCourses: onSuccess")
                // Ignores a response for any page other than the one after lastPage.
                if (loadingPage != lastPage + 1) {
                    return@execute
                }

                if (courses.isNotEmpty()) {
                    // An empty page does not advance lastPage, so the next call asks for the same
                    // page.
                    lastPage += 1
                }
                loadingPage = 0
                if (courses.size < PAGE_SIZE) {
                    noMore = true
                }

                val list = mutableListOf<CourseService.Course>()
                //处理加载更多的时候, 需要叠加之前的数据
                myCourses.value?.let { oldOnes ->
                    list.addAll(oldOnes)
                }
                list.addAll(courses)
                setValue(myCourses, list.sortedWith { o1, o2 ->
                    o2.signInTime.compareTo(o1.signInTime)
                })
                setValue(myCoursesError, null)
                // noCourse is only ever set to true here, when even the merged list is empty.
                if (list.isEmpty()) {
                    setValue(noCourse, true)
                }

            }, { throwable ->
                Timber.e(throwable, "getMyCourses")
                if (loadingPage != lastPage + 1) {
                    return@execute
                }
                loadingPage = 0
                // Clears the shown list and starts again from page 1, so a retry reloads it all.
                lastPage = 0
                setValue(myCourses, null)
                setValue(myCoursesError, throwable)
            })
    }

    companion object {
        private const val PAGE_SIZE = 15
    }
}
