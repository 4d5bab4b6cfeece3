/*
 * Builds the permission list shown to the user by pairing group descriptions from a JSON asset
 * with the permissions the app declares in its manifest. The asset beans are kept only when their
 * key matches a known PermissionGroup name. The manifest permissions found in permissionMap are
 * grouped by their group. Each matching bean then gets its group's permission set written into
 * requests. It also opens the app's system details page and checks whether a list of permissions
 * is granted.
 */
package com.privenix.privacy.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.privenix.privacy.PrivacyManager
import com.privenix.privacy.bean.PermissionGroupBean
import java.io.InputStreamReader

object PermissionManager {

    private const val PERMISSION_CONFIG_FILE_NAME = "HXXPermission.json"

    private val gson = Gson()

    /**
     * Only these keys are recognized; a manifest permission not listed here is skipped when
     * grouping.
     */
    private val permissionMap = mapOf(
        Pair(Permission.CAMERA.key, Permission.CAMERA),// 相机权限
        Pair(Permission.ACCESS_FINE_LOCATION.key, Permission.ACCESS_FINE_LOCATION), // 精确位置权限
        Pair(Permission.ACCESS_COARSE_LOCATION.key, Permission.ACCESS_COARSE_LOCATION), // 大概位置权限
        Pair(Permission.RECORD_AUDIO.key, Permission.RECORD_AUDIO), // 录音权限
        Pair(Permission.READ_PHONE_STATE.key, Permission.READ_PHONE_STATE), // 读取手机状态
        Pair(Permission.CALL_PHONE.key, Permission.CALL_PHONE), // 拨打电话
        Pair(Permission.READ_CALL_LOG.key, Permission.READ_CALL_LOG), // 读取通话记录
        Pair(Permission.WRITE_CALL_LOG.key, Permission.WRITE_CALL_LOG), // 写入通话记录
        Pair(Permission.READ_EXTERNAL_STORAGE.key, Permission.READ_EXTERNAL_STORAGE), // 读取存储空间
        Pair(Permission.WRITE_EXTERNAL_STORAGE.key, Permission.WRITE_EXTERNAL_STORAGE) // 写入存储空间
    )

    /**
     * Keyed by enum name, so a bean's key in the JSON must equal the name exactly, for example
     * "LOCATION", or the bean is ignored.
     */
    private val permissionGroupMap = mapOf(
        Pair(PermissionGroup.CAMERA.name, PermissionGroup.CAMERA), // 摄像头
        Pair(PermissionGroup.LOCATION.name, PermissionGroup.LOCATION), // 定位
        Pair(PermissionGroup.MICROPHONE.name, PermissionGroup.MICROPHONE), // 麦克风
        Pair(PermissionGroup.PHONE.name, PermissionGroup.PHONE), // 电话
        Pair(PermissionGroup.STORAGE.name, PermissionGroup.STORAGE) // 存储
    )

    /**
     * 获取权限列表数据
     */
    fun getPermissionManagerList(): List<PermissionGroupBean> {
        // 配置文件内容
        val config = linkedMapOf<PermissionGroup, PermissionGroupBean>()
        // If the JSON holds two beans with the same key, the later one replaces the earlier in
        // config.
        getPermissionConfig()
            .forEach { permissionGroupBean ->
                permissionGroupMap[permissionGroupBean.key]?.let {
                    config.put(it, permissionGroupBean)
                }
            }
        // 获取到要使用的权限组的权限列表，最终显示的列表数据
        return getRequestPermissionGroup()
            .mapNotNull { entry ->
                val permissionGroup = entry.key
                val permissions = entry.value
                val permissionGroupBean = config[permissionGroup]
                // This sets requests on the bean object held in config rather than on a copy.
                permissionGroupBean?.requests = permissions
                permissionGroupBean
            }
    }

    /**
     * 获取到要申请的所有权限的权限组的列表
     * @return Map<PermissionGroup, Set<String>> 权限组和其权限列表的Map
     */
    private fun getRequestPermissionGroup(): Map<PermissionGroup, Set<String>> {
        val requestPermission = getRequestPermission() // 获取到要申请的权限列表
        // 按权限组分类
        val map = linkedMapOf<PermissionGroup, MutableSet<String>>()
        // For example, if the manifest declares two permissions of the same group and then one of
        // another group, the map ends with two entries: the first group holding both keys, then
        // the second.
        requestPermission.forEach { key ->
            permissionMap[key]?.let { permission ->
                val group = permission.group
                // Reusing the existing set lets a group collect several keys; the linked set drops
                // repeats and keeps insertion order.
                val permissions = if (map.contains(group)) map[group] ?: linkedSetOf() else linkedSetOf()
                permissions.add(permission.key)
                map[group] = permissions
            }
        }
        return map
    }

    /**
     * 从 manifest 中获取到要申请的权限列表
     */
    private fun getRequestPermission(): List<String> {
        // Any failure here yields an empty list, which makes the final permission list empty.
        return try {
            val application = PrivacyManager.application
            val packageName = application.packageName
            val packageManager = application.packageManager
            val packageInfo =
                packageManager.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS)
            // requestedPermissions is null when the app declares no permissions.
            packageInfo.requestedPermissions?.toMutableList() ?: mutableListOf()
        } catch (exception: Exception) {
            mutableListOf()
        }
    }

    /**
     * 获取到权限的配置文件中的内容
     */
    private fun getPermissionConfig(): List<PermissionGroupBean> {
        // The asset is opened before the try, so an exception from open reaches the caller; only
        // errors raised while reading or parsing become an empty list.
        val inputStream = PrivacyManager.application.assets.open(PERMISSION_CONFIG_FILE_NAME)
        try {
            // use closes the stream whether fromJson returns or throws.
            inputStream.use {
                JsonReader(InputStreamReader(inputStream, "UTF-8")).use { jsonReader ->
                    val type = object : TypeToken<List<PermissionGroupBean>>() {}.type
                    return gson.fromJson(jsonReader, type)
                }
            }
        } catch (exception: Exception) {
            return mutableListOf()
        }
    }

    /**
     * 跳转到应用详情界面
     */
    fun onGoSetting(context: Context) {
        try {
            val intent = Intent()
            // The package URI opens this app's own details page.
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", context.packageName, null)
            context.startActivity(intent)
        } catch (e: Exception) {
            // A failure to start the settings screen is only logged.
            e.printStackTrace()
        }
    }

    /**
     * Stops at the first permission not granted; an empty list gives true.
     */
    fun hasPermissions(context: Context, permissions: List<String>): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED) {
                return false
            }
        }
        return true
    }

}
