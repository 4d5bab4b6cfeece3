/*
 * Keeps the protocol links and version state for the running package. A bundled assets JSON list
 * is parsed into a map keyed by package name. Its policy and service versions, and any later
 * versions passed to onUpdateProtocolInfo, are compared with the newest versions stored in
 * SharedPreferences. Whenever a stored version is replaced, the agreement flag is removed, so
 * hasUserAgreeProtocol returns false until onUserAgreeProtocol runs again. URL getters prefer the
 * saved remote bean over the assets entry, path getters read only the assets map, and that map
 * stays empty until init runs.
 */
package com.privenix.privacy.protocol

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.bean.AppProtocolBean
import com.privenix.privacy.bean.AppUpdateAllBean
import com.privenix.privacy.bean.AssetsProtocolBean
import com.privenix.privacy.constant.ProtocolConst
import java.io.InputStreamReader
import java.lang.reflect.Type

/**
 * 协议内容、版本号管理类
 *
 */
internal object ProtocolManager {

    /**
     * 协议 本地 assets 配置文件
     */
    private const val PROTOCOL_ASSETS_CONFIG_FILE_NAME = "HXXProtocol.json"

    /**
     * SharedPreferences 本地缓存文件名
     */
    private const val PROTOCOL_PREFERENCE_FILE_NAME = "privacy_protocol_data"

    /**
     * 协议 本地 assets 缓存
     */
    private val mProtocolLocalMap: HashMap<String, AssetsProtocolBean> = hashMapOf()

    /**
     * One Gson instance serves assets parsing and the saving and loading of remote beans.
     */
    private val gson = Gson()

    internal fun init() {
        // Parsing must come first because checkProtocolVersion looks up this package in the map it
        // fills.
        parseAssetsProtocolConfig()
        checkProtocolVersion()
    }

    /**
     * 解析配置 json 文件
     */
    private fun parseAssetsProtocolConfig() {
        // Clearing first makes a repeated init replace the map rather than merge into it; a failed
        // parse leaves it empty.
        mProtocolLocalMap.clear()
        val list = getAssetsProtocolConfig()
        val cacheMap = hashMapOf<String, AssetsProtocolBean>()
        list.forEach {
            // If two entries share a package name, the later one in the file wins.
            cacheMap[it.packageName] = it
        }
        mProtocolLocalMap.putAll(cacheMap)
    }

    private fun checkProtocolVersion() {
        val applicationId = PrivacyManager.packageName
        // With no assets entry for this package, startup checks no version at all.
        val bean = mProtocolLocalMap[applicationId] ?: return
        checkPrivacyProtocolVersion(bean.policyVersion)
        checkServiceProtocolVersion(bean.serviceVersion)
    }

    // OSS 协议接口更新协议信息处理
    internal fun onUpdateProtocolInfo(bean: AppUpdateAllBean) {
        try {
            // Privacy and service parts are handled independently, each version checked before its
            // bean is saved; an exception is only printed, and if it comes from the privacy part
            // the service part is skipped.
            val android = bean.android ?: return
            android.privacy?.let {
                // A missing version becomes "", which never replaces a stored one: "" against
                // stored "1.0" splits to no segments, compares as 1, not -1; the bean is still
                // saved.
                checkPrivacyProtocolVersion(it.version ?: "")
                onSaveOssProtocolInfo(ProtocolConst.PREFERENCE_OSS_PRIVACY_PROTOCOL, it)
            }
            android.service?.let {
                checkServiceProtocolVersion(it.version ?: "")
                onSaveOssProtocolInfo(ProtocolConst.PREFERENCE_OSS_SERVICE_PROTOCOL, it)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun checkPrivacyProtocolVersion(sourceVersion: String) {
        val oldVersion =
            getNewestProtocolVersion(ProtocolConst.PREFERENCE_NEWEST_PRIVACY_VERSION)
        val isNewVersion = compareVersions(oldVersion, sourceVersion)
        // An empty stored version counts as new against any non-empty source. Otherwise the source
        // must compare higher: stored "1.2" against source "1.10" gives -1. Non-numeric versions
        // compare as 0 and never trigger an update.
        if ((oldVersion.isEmpty() && sourceVersion.isNotEmpty()) || isNewVersion == -1) {
            updateNewestProtocolVersion(
                ProtocolConst.PREFERENCE_NEWEST_PRIVACY_VERSION,
                sourceVersion
            )
        }
    }

    /**
     * Same rule as the privacy check, kept under its own preference key, so the two versions move
     * independently.
     */
    private fun checkServiceProtocolVersion(sourceVersion: String) {
        val oldVersion =
            getNewestProtocolVersion(ProtocolConst.PREFERENCE_NEWEST_SERVICE_VERSION)
        val isNewVersion = compareVersions(oldVersion, sourceVersion)
        if ((oldVersion.isEmpty() && sourceVersion.isNotEmpty()) || isNewVersion == -1) {
            updateNewestProtocolVersion(
                ProtocolConst.PREFERENCE_NEWEST_SERVICE_VERSION,
                sourceVersion
            )
        }
    }

    /**
     * 获取配置 HXXProtocol.json 文件
     */
    private fun getAssetsProtocolConfig(): List<AssetsProtocolBean> {
        val application = PrivacyManager.application
        try {
            val inputStream = application.assets.open(PROTOCOL_ASSETS_CONFIG_FILE_NAME)
            // use closes the reader and the asset stream whether parsing returns or throws.
            JsonReader(InputStreamReader(inputStream, "UTF-8")).use {
                // type是一个参考类
                val type: Type =
                    object : TypeToken<List<AssetsProtocolBean>>() {}.type
                return gson.fromJson(it, type)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // A missing asset or malformed JSON ends here with an empty list.
        return arrayListOf()
    }

    // -----------------------------------------------------------
    //      当前用户对协议的选项操作数据
    // -----------------------------------------------------------

    private const val KEY_USER_AGREE_PROTOCOL = "key_user_agree_protocol"

    internal fun onUserAgreeProtocol() {
        // The same preferences file also holds the newest versions and the saved remote beans.
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putBoolean(KEY_USER_AGREE_PROTOCOL, true)
        editor.apply()
    }

    internal fun onRemoveUserAgreeProtocol() {
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        // Removing the key reads the same as false, since hasUserAgreeProtocol defaults to false.
        editor.remove(KEY_USER_AGREE_PROTOCOL)
        editor.apply()
    }

    internal fun hasUserAgreeProtocol(): Boolean {
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        return sp.getBoolean(KEY_USER_AGREE_PROTOCOL, false)
    }

    // --------------------------------------------------------
    //      新版本协议 logic 处理 开始线
    // --------------------------------------------------------

    private fun updateNewestProtocolVersion(key: String, version: String) {
        saveNewestProtocolVersion(key, version)
        // Storing a newer version withdraws earlier consent, so the user has to agree to the new
        // text again.
        onRemoveUserAgreeProtocol()
    }

    private fun saveNewestProtocolVersion(key: String, version: String) {
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        editor.putString(key, version)
        editor.apply()
    }

    private fun getNewestProtocolVersion(key: String): String {
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        // A missing key gives "", which the check methods treat as no version stored yet.
        return sp.getString(key, "") ?: ""
    }

    // --------------------------------------------------------
    //      新版本协议 logic 处理 停止线
    // --------------------------------------------------------

    internal fun getServiceProtocolUrl(): String? {
        val applicationId = PrivacyManager.packageName
        val bean = mProtocolLocalMap[applicationId]
        val ossBean = getOssProtocolInfo(ProtocolConst.PREFERENCE_OSS_SERVICE_PROTOCOL)
        // A saved remote bean wins even when its downloadUrl is null, so the assets serviceUrl is
        // used only when nothing has been saved.
        return when {
            ossBean != null -> {
                ossBean.downloadUrl
            }
            bean != null -> {
                bean.serviceUrl
            }
            else -> {
                null
            }
        }
    }

    internal fun getPrivacyProtocolUrl(): String? {
        val applicationId = PrivacyManager.packageName
        val bean = mProtocolLocalMap[applicationId]
        val ossBean = getOssProtocolInfo(ProtocolConst.PREFERENCE_OSS_PRIVACY_PROTOCOL)
        return when {
            ossBean != null -> {
                ossBean.downloadUrl
            }
            bean != null -> {
                bean.policyUrl
            }
            else -> {
                null
            }
        }
    }

    /**
     * Paths come from the assets entry only; remote updates do not change them.
     */
    internal fun getServiceProtocolPath(): String? {
        val applicationId = PrivacyManager.packageName
        return mProtocolLocalMap[applicationId]?.serviceProtocol
    }

    internal fun getPrivacyProtocolPath(): String? {
        val applicationId = PrivacyManager.packageName
        return mProtocolLocalMap[applicationId]?.policyProtocol
    }

    private fun onSaveOssProtocolInfo(key: String, bean: AppProtocolBean) {
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        val editor = sp.edit()
        val json = gson.toJson(bean)
        editor.putString(key, json)
        editor.apply()
    }

    private fun getOssProtocolInfo(key: String): AppProtocolBean? {
        val sp = PrivacyManager.application.getSharedPreferences(PROTOCOL_PREFERENCE_FILE_NAME, Context.MODE_PRIVATE)
        // With no saved value the JSON is "", and Gson returns null for it, so the caller falls
        // back to the assets entry.
        val json = sp.getString(key, "") ?: ""
        return try {
            gson.fromJson(json, AppProtocolBean::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns 1, -1 or 0 as version1 is higher, lower or equal, segment by segment as integers.
     * Example: "1.2.0" against "1.2" matches on both shared segments, then the longer list wins,
     * giving 1.
     */
    private fun compareVersions(version1: String, version2: String): Int {
        if (version1 == version2) {
            return 0
        }
        return try {
            // 去掉末尾的空段，如 "1.2." 视为 "1.2"
            val v1Array = version1.split(".").map { it.trim() }.dropLastWhile { it.isEmpty() }
            val v2Array = version2.split(".").map { it.trim() }.dropLastWhile { it.isEmpty() }

            val length = minOf(v1Array.size, v2Array.size)

            for (i in 0 until length) {
                // A non-numeric segment, or an empty middle one as in "1..2", makes toInt throw,
                // and the catch returns 0.
                val v1 = v1Array[i].toInt()
                val v2 = v2Array[i].toInt()

                if (v1 > v2) {
                    return 1
                } else if (v1 < v2) {
                    return -1
                }
            }

            when {
                v1Array.size > v2Array.size -> 1
                v1Array.size < v2Array.size -> -1
                else -> 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

}
