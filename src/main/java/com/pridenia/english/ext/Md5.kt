package com.pridenia.english.ext

import java.security.MessageDigest

/**
 * Lowercase hex MD5 of the string's UTF-8 bytes.
 */
fun String.md5(): String =
    MessageDigest.getInstance("MD5").digest(toByteArray(Charsets.UTF_8)).joinToString("") { "%02x".format(it) }
