package com.pridenia.english.cocos

/// 预加载语音地址
data class PreloadAudioFiles(val urls: List<String>)
