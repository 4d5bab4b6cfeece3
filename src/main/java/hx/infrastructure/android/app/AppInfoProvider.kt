/*
 * Reads details of the wrapped Application: its version name from the package manager, its cache
 * and files directories as path strings, and its package name.
 */
package hx.infrastructure.android.app

import android.app.Application

/**
 * 应用相关信息提供者。
 */
class AppInfoProvider(
    private val app: Application
) {
    /**
     * 应用版本号。
     */
    fun appVersion(): String {
        val packageManager = app.packageManager
        val packageName = app.packageName
        // Flags of 0 ask only for the basic package record, which already holds versionName.
        val pkg = packageManager.getPackageInfo(packageName, 0)
        return pkg.versionName
    }

    /**
     * 应用缓存目录。
     */
    fun cacheStoragePath(): String {
        return app.cacheDir.toString()
    }

    /**
     * 应用存储目录。
     */
    fun storagePath(): String {
        return app.filesDir.toString()
    }

    /**
     * 包名。
     */
    fun packageName(): String {
        return app.packageName
    }
}
