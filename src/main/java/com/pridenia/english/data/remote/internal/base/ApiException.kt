/*
 * Carries a server's numeric error code and optional message, and the companion holds the codes
 * compared against.
 */
package com.pridenia.english.data.remote.internal.base

class ApiException(val errorCode: Int, val errorMsg: String?)
    : Exception("\nerrorCode: $errorCode | errorMsg: $errorMsg.") {

    companion object {
        // access token失效
        const val CODE_TOKEN_EXPIRED = 40003

        const val CODE_SERVER_ERROR = 50000

        const val CODE_SUCCESS = 20000
    }
}
