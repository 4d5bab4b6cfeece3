package com.pridenia.english.cocos

/// 停止录音
data class StopRecordEvent(val quizId: String, val replay: Boolean)
