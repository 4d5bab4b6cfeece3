package com.pridenia.english.data.remote.internal.base

import com.google.gson.annotations.SerializedName

/**
 * Envelope without data of the legacy UserService.
 */
class GeneralResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?
)
