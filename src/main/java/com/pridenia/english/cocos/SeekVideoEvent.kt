package com.pridenia.english.cocos

/// 调整视频位置
class SeekVideoEvent(val seekTo: Long)
