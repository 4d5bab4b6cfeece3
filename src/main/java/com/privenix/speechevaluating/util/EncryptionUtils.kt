/*
 * Turns data into lowercase hex digests. sha1 hashes a string's UTF-8 bytes, md5sum streams input
 * through MD5 in BUFFER_SIZE chunks, and both format the result with bytes2hex or return null if
 * any exception is thrown.
 */
package com.privenix.speechevaluating.util

import java.io.InputStream
import java.security.MessageDigest

/**
 * 加密工具类
 */
object EncryptionUtils {

    private const val BUFFER_SIZE = 4096

    private fun sha1(message: String): String? {
        return try {
            val digest = MessageDigest.getInstance("SHA-1")
            val bytes = message.toByteArray(Charsets.UTF_8)
            digest.update(bytes, 0, bytes.size)
            bytes2hex(digest.digest())
        } catch (e: Exception) {
            null
        }
    }

    private fun bytes2hex(bytes: ByteArray): String {
        val sb = StringBuffer(bytes.size * 2)
        var hex: String
        for (i in bytes.indices) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, giving "ff". A value
            // like 0x0a yields "a" and gets a leading zero, so every byte gives exactly two
            // characters.
            hex = Integer.toHexString(0xFF and bytes[i].toInt())
            if (hex.length == 1) {
                sb.append("0")
            }
            sb.append(hex)
        }
        return sb.toString()
    }

    fun md5sum(input: InputStream): String? {
        var count: Int
        val buffer = ByteArray(BUFFER_SIZE)
        return try {
            val digest = MessageDigest.getInstance("MD5")
            while (true) {
                count = input.read(buffer, 0, BUFFER_SIZE)
                // read returns -1 at end of stream, and this check ends the loop then.
                if (count <= 0)
                    break
                digest.update(buffer, 0, count)
            }
            bytes2hex(digest.digest())
        } catch (e: Exception) {
            null
        } finally {
            // The stream is closed whether hashing succeeded or failed, so callers cannot reuse it
            // afterwards.
            input.close()
        }
    }

}
