/*
 * Unwraps a UniformResponse to its data, for one response or for each one a Single emits; a
 * non-success code throws ApiException before data is checked.
 */
package com.pridenia.english.usecase

import com.pridenia.english.data.remote.internal.base.ApiException

import io.reactivex.Single

interface UniformResponseTransformMixin {

    fun <T> Single<UniformResponse<T>>.handleUniformResponse(): Single<T> =
        map { it.handleUniformResponse() }

    fun <T> UniformResponse<T>.handleUniformResponse(): T =
        when {
            code != ApiException.CODE_SUCCESS -> throw ApiException(
                code,
                msg
            )
            // A success with null data still fails, so callers always get a non-null value.
            data == null -> throw NullPointerException()
            else -> data
        }
}
