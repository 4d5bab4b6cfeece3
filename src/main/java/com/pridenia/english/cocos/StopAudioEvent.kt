package com.pridenia.english.cocos

/// 停止播放
object StopAudioEvent
