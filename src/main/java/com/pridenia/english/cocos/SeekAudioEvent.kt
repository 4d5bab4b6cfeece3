package com.pridenia.english.cocos

/// 拉动进度条
class SeekAudioEvent(val progress: Int)
