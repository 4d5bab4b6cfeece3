/*
 * Wraps an integer gender code; constants name the known codes.
 */
package com.pridenia.english.domain

@JvmInline
value class Gender(val value: Int) {
    companion object {
        const val UNKNOWN = 0
        const val BOY = 1
        const val GIRL = 2
    }
}
