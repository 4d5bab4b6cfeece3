package com.pridenia.english.cocos

/// 申请权限
data class RequestPermissionEvent(
    val type: Int,
    val permissions: Array<String>
)
