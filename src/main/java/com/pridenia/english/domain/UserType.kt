/*
 * Wraps an integer user type code; only code 2 means VIP.
 */
package com.pridenia.english.domain

@JvmInline
value class UserType(val value: Int) {
    fun isVip() = value == VIP


    companion object {
        const val VIP = 2
    }
}
