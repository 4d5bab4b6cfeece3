/*
 * Holds the profile returned by UserService.getUserInfo, covering counts, VIP state and contact
 * fields, plus the day's schedule as a nullable list of Course entries.
 */
package com.pridenia.english.data.remote.user

class GetUserInfoData(
        val age: Int,
        val all_recommend_num: Int,
        val cellphone: String?,
        val avatar_url: String?,
        val child_nn: String?,
        val city: String?,
        val easemob_password: String?,
        val gender: Int,
        val grade: String?,
        val gid: Long,
        val days: Int,
        val like_num: Int,
        val medal_num: Int,
        val nick_name: String?,
        val number: Long,
        val province: String?,
        val staff_type: Int,
        val vip_type: Int,
        val expire_time: Long,
        val code_url: String?,
        /**
         * 是否展示学习报告 false 不展示 true 展示
         */
        val show_learn_report: Boolean,

/**
 * 当天课表
 */
        val schedule_items: List<Course>?
) {

    /**
     * One entry of the day's schedule, tying a course to its course package, with an order for
     * showing its label.
     */
    class Course(

            val course_id: Long,
            val course_package_id: Long,
            // 0.未签到 1.已签到 2.请假
            val is_signin: Int,
            val label_display_order: Int

    )
}
