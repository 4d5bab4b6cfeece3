package com.pridenia.english.cocos

/// 上传文件
data class UploadFileEvent(val kind: Int, val quizId: String)
