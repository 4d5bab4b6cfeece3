package com.pridenia.english.cocos

/// 准备播放语音
class PrepareAudioEvent(val url: String)
