/*
 * Holds a package and app name with the text, URL and version of both the service and the privacy
 * protocol, and every field is non-null.
 */
package com.privenix.privacy.bean

import java.io.Serializable

data class AssetsProtocolBean(
    val packageName: String,
    val appName: String,
    /** 用户协议  */
    val serviceProtocol: String,
    val serviceUrl: String,
    val serviceVersion: String,
    /** 隐私协议  */
    val policyProtocol: String,
    val policyUrl: String,
    val policyVersion: String
) : Serializable
