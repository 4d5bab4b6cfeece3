/*
 * Entry points that open app pages. Each logs and posts a matching event on the default EventBus;
 * the study report first parses its JSON argument.
 */
@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import com.google.gson.Gson
import com.google.gson.JsonParseException

import org.greenrobot.eventbus.EventBus

fun openMiniProgram(appID: String, path: String, channel: String, type: Int) {
    cocosLog.i("cocos call: wexinNavigateToMiniProgram: appId=$appID, path=$path, channel=$channel, type=$type")
    // The four arguments go into the event unchanged and in the same order.
    EventBus.getDefault().post(OpenWeChatMiniProgram(appID, path, channel, type))
}

fun openSelectCourse() {
    cocosLog.i("showCourseMenu")
    EventBus.getDefault().post(OpenSelectCourseEvent)
}

fun openUserCenter() {
    cocosLog.i("userCenter")
    EventBus.getDefault().post(OpenUserCenterEvent)
}

fun openStudyReport(jsonStr: String?) {
    cocosLog.i("studyReportInfo: %s", jsonStr)
    // A null, empty or malformed jsonStr opens no report.
    val data = try {
        Gson().fromJson(jsonStr, StudyReportData::class.java)
    } catch (e: JsonParseException) {
        null
    } ?: return
    // Only courseId, lessonId and uid from the parsed data reach the event.
    val event = OpenStudyReport(data.courseId, data.lessonId, data.uid)
    EventBus.getDefault().post(event)
}

fun openMyCourses(courseId: Long) {
    cocosLog.i("showMyCourses: %s", courseId)
    EventBus.getDefault().post(OpenMyCoursesEvent(courseId))
}
