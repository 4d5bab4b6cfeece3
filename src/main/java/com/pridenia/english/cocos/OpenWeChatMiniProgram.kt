package com.pridenia.english.cocos

/// 打开小程序
class OpenWeChatMiniProgram(
    val appId: String,
    val path: String,
    val channel: String,
    val type: Int
)
