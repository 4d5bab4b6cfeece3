package com.pridenia.english.cocos

/// 停止视频播放
class PauseVideoEvent(val hide: Boolean)
