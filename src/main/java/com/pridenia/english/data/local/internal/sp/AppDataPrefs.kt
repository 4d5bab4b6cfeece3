/*
 * Exposes app-wide settings as properties backed by a private SharedPreferences file named by
 * name; each property reads and writes its own key in that file.
 */
package com.pridenia.english.data.local.internal.sp

import android.content.Context
import android.content.SharedPreferences
import hx.infrastructure.android.content.SharedPreferencesHolder
import hx.infrastructure.android.content.SharedPreferencesHolderProperty

/**
 * 全局内部数据
 */
class AppDataPrefs(context: Context) : SharedPreferencesHolder {

    companion object {
        const val name = "hx-app-data"

        const val HOST_TYPE_PROD = 1
        const val HOST_TYPE_BETA = 2
        const val HOST_TYPE_TEST = 3
    }

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    override val sp: SharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE)

    /**
     * JS 包的版本号
     */
    var jsBundleVersion by SharedPreferencesHolderProperty.String(
            key = "js_bundle_version"
    )

    /**
     * 是否只提醒拍照一次
     */
    var hintTakePictureOnce by SharedPreferencesHolderProperty.Boolean(
            key = "hintTakePictureOnce",
            default = false
    )

    /**
     * 是否已同意用户协议
     */
    var protocolAccepted by SharedPreferencesHolderProperty.Boolean(
            key = "protocolAccepted"
    )

    /**
     * Delegates to the SharedPreferencesHolder implementation. A LocalDataSource that is already
     * built keeps the AppData it loaded and does not see the change.
     */
    override fun clear() = super.clear()
}
