package com.pridenia.english.usecase

import com.google.gson.annotations.SerializedName

/**
 * An envelope without data; 20000 is success (see SimpleResponseTransformMixin).
 */
class SimpleResponse(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?
)
