/*
 * Wraps an integer grade code and renders it as a Chinese label.
 */
package com.pridenia.english.domain

@JvmInline
value class Grade(val value: Int) {
    override fun toString(): String {
        // Codes 1 to 6 give "N年级" (3 → "3年级"), 7 to 9 map to the kindergarten classes, and
        // anything else, such as the guest's 10, gives "其他".
        return when (value) {
            in 1..6 -> "${value}年级"
            7 -> "小班"
            8 -> "中班"
            9 -> "大班"
            else -> "其他"
        }
    }
}
