package com.pridenia.english.cocos

/// 打开选课页
object OpenSelectCourseEvent
