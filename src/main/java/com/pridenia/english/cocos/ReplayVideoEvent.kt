package com.pridenia.english.cocos

/// 重播视频
object ReplayVideoEvent
