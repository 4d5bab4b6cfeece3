/*
 * Body for UserService.updateUserInfo; child_nn is non-null here, unlike in UpdateUserInfoData.
 */
package com.pridenia.english.data.remote.user

data class UpdateUserInfoRequest(

        val key: String,

        /**
         * 孩子昵称
         */
        val child_nn: String,

        /**
         * 0:保密 1:男 2:女
         */
        val gender: Int,

        val grade: Int,
        val age: Int
)
