/*
 * Event posted by openMyCourses, carrying the course id it was given.
 */
package com.pridenia.english.cocos

data class OpenMyCoursesEvent(
    val courseId: Long
)
