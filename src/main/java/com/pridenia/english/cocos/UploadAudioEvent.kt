package com.pridenia.english.cocos

/// 上传声音
object UploadAudioEvent
