/*
 * Records a protocol file's version, MD5, path, name and URL; it is not a data class, so two
 * instances are equal only if they are the same object.
 */
package com.privenix.privacy.bean

import java.io.Serializable

class ProtocolFileBean(
    val fileVersion: String,
    val fileMd5: String,
    val filePath: String,
    val fileName: String,
    val fileUrl: String
) : Serializable
