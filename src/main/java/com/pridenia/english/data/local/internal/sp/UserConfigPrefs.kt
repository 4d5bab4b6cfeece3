/*
 * Wraps a private SharedPreferences file and exposes reminding_time as an Int property that
 * defaults to 8 when unset. clear defers entirely to the SharedPreferencesHolder implementation.
 */
package com.pridenia.english.data.local.internal.sp

import android.content.Context
import android.content.SharedPreferences

import hx.infrastructure.android.content.SharedPreferencesHolder
import hx.infrastructure.android.content.SharedPreferencesHolderProperty

class UserConfigPrefs(context: Context) : SharedPreferencesHolder {

    companion object {
        private const val name = "hx-user-config"
    }

    override val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    var remindingTime: Int by SharedPreferencesHolderProperty.Int("reminding_time", 8)

    override fun clear() {
        super.clear()
    }
}
