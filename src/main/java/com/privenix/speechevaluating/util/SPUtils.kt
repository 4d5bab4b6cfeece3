package com.privenix.speechevaluating.util

import android.content.Context
import android.content.SharedPreferences

/**
 * 评测模块自己的配置存储
 */
object SPUtils {

    private const val FILE_NAME = "speech_evaluating"

    private fun sp(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    fun put(context: Context, key: String, value: Any) {
        sp(context).edit().apply {
            when (value) {
                is Int -> putInt(key, value)
                is Long -> putLong(key, value)
                is Float -> putFloat(key, value)
                is Boolean -> putBoolean(key, value)
                else -> putString(key, value.toString())
            }
        }.apply()
    }

    /**
     * The stored value, read as the type of defaultValue.
     */
    fun get(context: Context, key: String, defaultValue: Any): Any? = sp(context).run {
        when (defaultValue) {
            is Int -> getInt(key, defaultValue)
            is Long -> getLong(key, defaultValue)
            is Float -> getFloat(key, defaultValue)
            is Boolean -> getBoolean(key, defaultValue)
            else -> getString(key, defaultValue.toString())
        }
    }

    fun clear(context: Context) {
        sp(context).edit().clear().apply()
    }
}
