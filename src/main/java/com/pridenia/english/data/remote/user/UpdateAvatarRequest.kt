/*
 * Body for UserService.submitAvatarV1_1, sending the avatar url with the key.
 */
package com.pridenia.english.data.remote.user

data class UpdateAvatarRequest(
        val key: String,
        val url: String
)
