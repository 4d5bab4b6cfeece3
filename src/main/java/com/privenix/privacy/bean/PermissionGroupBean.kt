/*
 * Describes a permission group by key, name, function and description, and its requests set is
 * mutable and starts as null.
 */
package com.privenix.privacy.bean

import java.io.Serializable

data class PermissionGroupBean(
    val key: String,//Code
    val name: String,//名称
    val function: String,
    val description: String,
    var requests: Set<String>? = null,//请求的权限
) : Serializable
