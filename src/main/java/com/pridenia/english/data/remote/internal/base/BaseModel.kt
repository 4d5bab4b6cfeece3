/*
 * Response envelope that Gson fills from the code, msg and data keys; msg and data may stay null.
 */
package com.pridenia.english.data.remote.internal.base

import com.google.gson.annotations.SerializedName

data class BaseModel<T> constructor(
        @SerializedName("code") var code: Int,
        @SerializedName("msg")  var msg: String? = null,
        @SerializedName("data") var data: T? = null
)
