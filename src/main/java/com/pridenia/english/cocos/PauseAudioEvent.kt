package com.pridenia.english.cocos

/// 暂停播放
object PauseAudioEvent
