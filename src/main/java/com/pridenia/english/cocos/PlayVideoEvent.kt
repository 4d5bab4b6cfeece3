package com.pridenia.english.cocos

/// 播放视频
data class PlayVideoEvent(val seekTo: Long)
