/*
 * Reply of UserService.updateUserInfo, with the same four profile fields the request sends.
 */
package com.pridenia.english.data.remote.user

data class UpdateUserInfoData(

        val child_nn: String?,

        /**
         * 0:保密 1:男 2:女
         */
        val gender: Int,

        val grade: Int,
        val age: Int
)
