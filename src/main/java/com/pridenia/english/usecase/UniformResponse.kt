package com.pridenia.english.usecase

import com.google.gson.annotations.SerializedName

/**
 * The backend's common envelope; 20000 is success (see UniformResponseTransformMixin).
 */
class UniformResponse<T>(
    @SerializedName("code") val code: Int,
    @SerializedName("msg") val msg: String?,
    @SerializedName("data") val data: T?
)
