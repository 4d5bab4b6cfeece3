package com.pridenia.english.cocos

/// 继续播放
object ResumeAudioEvent
