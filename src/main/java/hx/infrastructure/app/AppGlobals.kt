@file:JvmName("AppKt")

package hx.infrastructure.app

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * 应用程序模块
 */

lateinit var application: App

/**
 * 是否开发版
 */
val debuggable get() = application.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

/**
 * 包信息
 */
val packageInfo: PackageInfo get() = application.packageManager.getPackageInfo(application.packageName, 0)

/**
 * 应用版本代码
 */
@Suppress("DEPRECATION")
val versionCode get() = packageInfo.versionCode

/**
 * 应用版本代码
 */
val longVersionCode get() = packageInfo.getLongVersionCode()

/**
 * 应用版本名称
 */
val versionName: String get() = packageInfo.versionName

/**
 * 包名
 */
val packageName: String get() = packageInfo.packageName

/**
 * 应用级视图模型提供者
 */
val appViewModelProvider get() = application.appViewModelProvider

/**
 * 应用级视图模型提供者
 */
fun Context.getAppViewModelProvider() = (applicationContext as App).viewModelProvider

/**
 * 应用级视图模型提供者
 */
fun Fragment.getAppViewModelProvider() = requireContext().getAppViewModelProvider()
