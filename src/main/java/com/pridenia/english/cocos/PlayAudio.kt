package com.pridenia.english.cocos

/// 播放语音
class PlayAudio(val url: String)
