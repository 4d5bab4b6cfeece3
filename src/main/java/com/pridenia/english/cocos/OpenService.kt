package com.pridenia.english.cocos

/// 联系客服
object OpenService
