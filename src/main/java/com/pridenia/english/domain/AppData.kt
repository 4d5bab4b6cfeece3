package com.pridenia.english.domain

/**
 * 用户缓存的app数据
 */
data class AppData(
    val jsBundleVersion: String,
    val hintTakePictureOnce: Boolean
)
