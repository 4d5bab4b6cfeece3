/*
 * Immutable event carrying a word flag, a quiz ID and text, compared by value.
 */
package com.pridenia.english.cocos

data class BeginRecordEvent(val word: Boolean, val quizId: String, val text: String)
