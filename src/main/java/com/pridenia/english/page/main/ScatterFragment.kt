/*
 * Turns events posted on the default EventBus into navigation: each subscriber opens a course,
 * user-center, report or my-courses screen, or a WeChat mini program. The fragment is registered
 * from onCreate until onDestroy, so it receives these events for that whole span, even while not
 * visible. Handlers run on the main thread and call requireActivity(), which throws if the
 * fragment is detached when an event arrives.
 */
package com.pridenia.english.page.main

import android.content.Intent
import android.os.Bundle
import com.pridenia.english.cocos.OpenMyCoursesEvent
import com.pridenia.english.cocos.OpenSelectCourseEvent
import com.pridenia.english.cocos.OpenStudyReport
import com.pridenia.english.cocos.OpenUserCenterEvent
import com.pridenia.english.cocos.OpenWeChatMiniProgram
import com.pridenia.english.page.base.BaseFragment
import com.pridenia.english.page.course.CourseActivity
import com.pridenia.english.page.mycourse.MyCourseActivity
import com.pridenia.english.page.report.ReportActivity
import com.pridenia.english.page.usercenter.UserCenterActivity
import com.pridenia.english.wxapi.WXApiUtil
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.koin.android.ext.android.inject

class ScatterFragment : BaseFragment() {

    companion object {
        const val SCATTER_FRAGMENT = "com.pridenia.english.page.main.ScatterFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registering here, not in onStart, keeps events delivered while the fragment is stopped
        // but still created.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun selectCourse(event: OpenSelectCourseEvent) {
        CourseActivity.start(requireActivity())
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun userCenter(event: OpenUserCenterEvent) {
        startActivity(Intent(requireActivity(), UserCenterActivity::class.java))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openWeChatMiniProgram(event: OpenWeChatMiniProgram) {
        // Resolved through Koin on each event, so WXApiUtil is only looked up once a mini-program
        // event arrives.
        val wxApiUtil: WXApiUtil by inject()
        wxApiUtil.openMiniProgram(event.appId, event.path)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openStudyReport(event: OpenStudyReport) {
        // The course, lesson and user ids come straight from the event.
        ReportActivity.start(requireActivity(), event.courseId, event.lessonId, event.uid)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun openMyCourses(event: OpenMyCoursesEvent) {
        MyCourseActivity.start(requireActivity(), event.courseId)
    }

}
