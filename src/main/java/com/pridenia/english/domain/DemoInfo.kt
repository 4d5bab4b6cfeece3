/*
 * Plain pairing of a word with a URL string for demo entries.
 */
package com.pridenia.english.domain

class DemoInfo(
    val word: String,
    val url: String
)
