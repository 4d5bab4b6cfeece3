package com.pridenia.english.cocos

/// 统计事件
data class UmengEvent(val event: String)
