package com.pridenia.english.domain

/**
 * 用户缓存的app数据
 */
data class AppData(
    val jsBundleVersion: String,
    val hintTakePictureOnce: Boolean,
    // Host overrides read by HxHostProvider.reset(); blank means the Hosts default.
    val hostApi: String = "",
    val hostHxApi: String = "",
    val hostXcx: String = "",
    val hostUp: String = ""
)
