/*
 * Holds the reply to UserService.getAchievements: two nullable lists, certificates and medals,
 * that share the same Achievement shape.
 */
package com.pridenia.english.data.remote.user

data class GetAchievementData(

        val certificate: List<Achievement>?,
        val medal: List<Achievement>?
){

    /**
     * One badge entry; belong tells whether the user has earned it, and create_time holds the
     * timestamp of when.
     */
    data class Achievement(

            /**
             * 图标 url
             */
            val badge_img: String?,

            /**
             * 名字
             */
            val badge_name: String?,

            /**
             * 勋章类型
             */
            val badge_type: Int,

            /**
             * 获得时间戳
             */

            val create_time: Long,

            /**
             * true 获得，false 未获得
             */
            val belong: Boolean,

            /**
             * 勋章描述
             */
            val title: String?

    )

}
