/*
 * Gives each implementer its own SharedPreferences store plus a default wipe of all its keys.
 */
package hx.infrastructure.android.content

import android.content.SharedPreferences

/**
 * SharedPreferences 接口
 * 可以创建者创建不同的接口进行独立存储
 */
interface SharedPreferencesHolder {
    /**
     * SharedPreferences
     */
    val sp: SharedPreferences

    /**
     * 清除所有内容
     */
    fun clear() {
        // apply() returns at once and writes to disk in the background.
        sp.edit().clear().apply()
    }
}
