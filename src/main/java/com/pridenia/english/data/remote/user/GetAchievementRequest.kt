/*
 * Body for UserService.getAchievements, naming the user whose badges are fetched.
 */
package com.pridenia.english.data.remote.user

data class GetAchievementRequest(
        val key: String,
        val user_id: Long,
        val all_info: Boolean
)
