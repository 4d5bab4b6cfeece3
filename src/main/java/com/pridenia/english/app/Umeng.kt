/*
 * Holds compile-time string constants used as event names and event keys; as const vals they are
 * inlined where used, so renaming a value changes the string reported.
 */
package com.pridenia.english.app

object Umeng {
    const val MESSAGE = "message"       // 每个事件都有的键
    const val USER_NUMBER = "user_number"

    /**
     * Unlike most values here, this one and the two keys above have no en_ prefix.
     */
    const val CAMERA_PERMISSION_RESULT = "camera_permission_result"

    const val LANVATIA_ERROR = "en_lanvatia_error"

    // 海报
    const val POSTER_SHARE = "en_poster_share_event"    // 从分享框进入海报界面
    /**
     * Poster actions share the en_poster_ prefix with POSTER_SHARE.
     */
    const val POSTER_SHARE_TIMELINE = "en_poster_wxtimeline_event"
    const val POSTER_SHARE_FRIEND = "en_poster_wechat_event"
    const val POSTER_SHARE_DOWNLOAD = "en_poster_save_event"

    // 报告（分享及事件）
    const val REPORT_SHARE = "en_study_report_share_event"
    const val REPORT_SHARE_POSTER = "en_study_report_createposter_event"
    const val REPORT_SHARE_TIMELINE = "en_study_report_wxtimeline_event"
    const val REPORT_SHARE_FRIEND = "en_study_report_wechat_event"
    const val REPORT_SHARE_COPY_LINK = "en_study_report_copylink_event"

    // 云巴连上的用户数
    const val INTERACTIVE_WITH_TEACHER = "en_interactive_with_teacher"

    // 一堂课的时间
    const val INTERACTIVE_QUIT_TIME = "quit_time"
}
