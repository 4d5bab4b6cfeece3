/*
 * Generic response envelope pairing a numeric code and optional message with a payload.
 */
package com.privenix.privacy.response

data class BaseResponse<T>(
    val code: Int,
    val msg: String? = "",
    val data: T
)
