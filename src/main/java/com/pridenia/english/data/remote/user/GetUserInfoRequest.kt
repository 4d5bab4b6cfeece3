/*
 * Body for UserService.getUserInfo, naming the user whose profile is fetched.
 */
package com.pridenia.english.data.remote.user

class GetUserInfoRequest(
        val key: String,
        val user_id: Long
)
