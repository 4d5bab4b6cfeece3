package com.pridenia.english.cocos

/// 学习记录
data class OpenStudyReport(val courseId: Long, val lessonId: Long, val uid: Long)
