package com.pridenia.english.cocos

/// 我的
object OpenUserCenterEvent
