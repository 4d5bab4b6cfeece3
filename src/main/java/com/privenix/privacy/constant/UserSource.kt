/*
 * Enumerates user sources, each holding a display description that toString returns.
 */
package com.privenix.privacy.constant

enum class UserSource(private val desc: String) {
    HXX("蓝鲸学堂"),
    DSW("松鼠书屋");

    override fun toString(): String {
        return desc
    }
}
