/*
 * Checks or requests permission groups chosen by a type code: 0 picks audio, 1 picks camera,
 * anything else the full list. Checks run on the application context, and requests are posted as
 * events.
 */
@file:JvmName("Cocos")
@file:JvmMultifileClass

package com.pridenia.english.cocos

import android.Manifest

import com.pridenia.english.ext.checkPermission

import org.greenrobot.eventbus.EventBus

/**
 * Same three permissions as audioPermissions; the no-argument calls and any type other than 0 or 1
 * use it.
 */
private val permissions = arrayOf(
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

private val audioPermissions = arrayOf(
    Manifest.permission.RECORD_AUDIO,
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

private val cameraPermissions = arrayOf(
    Manifest.permission.CAMERA
)

fun checkPermission(): Boolean {
    val result = context.checkPermission(permissions)
    cocosLog.i("checkPermission: result=%s", result)
    return result
}

fun checkPermission(type: Int): Boolean {
    val perms = when (type) {
        0 -> audioPermissions
        1 -> cameraPermissions
        else -> permissions
    }
    val result = context.checkPermission(perms)
    cocosLog.i("checkPermission: result=%s", result)
    return result
}

fun requestPermissions() {
    cocosLog.i("getPermission")
    EventBus.getDefault().post(RequestPermissionEvent(-1, permissions))
}

/**
 * The caller's type passes through unchanged even when it falls back to the full list, so type 5
 * posts 5 with permissions; the no-argument form posts -1.
 */
fun requestPermissions(type: Int) {
    cocosLog.i("getPermission: type[$type]")
    val perms = when (type) {
        0 -> audioPermissions
        1 -> cameraPermissions
        else -> permissions
    }
    EventBus.getDefault().post(RequestPermissionEvent(type, perms))
}
