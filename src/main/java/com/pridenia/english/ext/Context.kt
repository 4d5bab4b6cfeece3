/*
 * Context helpers for choosing a storage directory and checking runtime permissions.
 */
package com.pridenia.english.ext

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import java.io.File

fun Context.getOutputDirectory(): File {
    val appContext = applicationContext
    val externalMediaDir =
        externalMediaDirs.firstOrNull()?.let { File(it, "hx").also { it.mkdirs() } }
    val fileDir =
        if (externalMediaDir != null && externalMediaDir.exists()) externalMediaDir else appContext.filesDir
    return fileDir
}

fun Context.checkPermission(permission: String): Boolean {
    return ContextCompat.checkSelfPermission(this, permission) ==
            PackageManager.PERMISSION_GRANTED
}

/**
 * True only if every permission is granted; an empty array gives true.
 */
fun Context.checkPermission(permissions: Array<String>): Boolean {
    for (permission in permissions) {
        if (!checkPermission(permission)) {
            return false
        }
    }
    return true
}
