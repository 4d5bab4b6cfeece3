package com.pridenia.english.data.remote.internal.base

import com.google.gson.annotations.SerializedName

/**
 * Envelope with data of the legacy UserService.
 */
class GGResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: T?
)
