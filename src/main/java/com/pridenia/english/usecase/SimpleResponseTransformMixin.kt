/*
 * Checks a SimpleResponse's code: anything but CODE_SUCCESS throws ApiException with that code and
 * msg.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.internal.base.ApiException

import io.reactivex.Single

interface SimpleResponseTransformMixin {
    fun Single<SimpleResponse>.handleEmptyResponse(): Single<Any> =
        map { response ->
            response.handleEmptyResponse()
            // The check's result is dropped and a fresh Any signals bare success.
            Any()
        }

    fun SimpleResponse.handleEmptyResponse(): Any = when {
        code != ApiException.CODE_SUCCESS -> throw ApiException(code, msg)
        else -> Any()
    }
}
