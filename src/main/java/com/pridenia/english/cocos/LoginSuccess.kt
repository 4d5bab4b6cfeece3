/*
 * Login result whose Gson keys enUserInfo and enUserCourseID fill userInfo and courseId.
 */
package com.pridenia.english.cocos

import com.google.gson.annotations.SerializedName
import com.pridenia.english.data.remote.user.AccountService

data class LoginSuccess(
    @SerializedName("enUserInfo") val userInfo: AccountService.UserInfo,
    @SerializedName("enUserCourseID") val courseId: Long
)
