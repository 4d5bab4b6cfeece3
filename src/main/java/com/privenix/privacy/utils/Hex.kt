package com.privenix.privacy.utils

object Hex {

    /** Lower-case hex text of the bytes, two digits each. */
    fun encodeHexString(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it) }
}
