/*
 * Computes a file's MD5 digest by streaming its bytes through MessageDigest, then hex-encoding it.
 */
package com.privenix.privacy.utils

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

object MD5Util {

    fun getFileMd5(file: File): String {
        // A missing file yields an empty string instead of an exception.
        if (!file.exists()) return ""
        val buffer = ByteArray(8192)
        var len = 0
        val bytesDigest = MessageDigest.getInstance("MD5")
        FileInputStream(file).use { stream ->
            while (stream.read(buffer).also { len = it } != -1) {
                bytesDigest.update(buffer, 0, len)
            }
        }
        return Hex.encodeHexString(bytesDigest.digest())
    }
}
