/*
 * Gives any holder of a SharedPreferences instance a way to erase every entry.
 */
package hx.infrastructure.sp

import android.content.SharedPreferences

interface SharedPreferencesHolder {
    val sp: SharedPreferences

    fun clear() = sp.edit().clear().apply()
}
