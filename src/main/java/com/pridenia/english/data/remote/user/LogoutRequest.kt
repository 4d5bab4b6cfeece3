/*
 * Body for UserService.logout, carrying only the key field.
 */
package com.pridenia.english.data.remote.user

data class LogoutRequest(
        val key: String
)
