package com.pridenia.english.cocos

/// 准备播放视频
class PrepareVideoEvent(val url: String)
