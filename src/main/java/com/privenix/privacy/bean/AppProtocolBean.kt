/*
 * Holds one protocol's version and download URL; Gson reads the URL from the JSON key
 * download_url, and either value may be null.
 */
package com.privenix.privacy.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AppProtocolBean(
    @SerializedName("download_url")
    val downloadUrl: String?, val version: String?
) : Serializable
