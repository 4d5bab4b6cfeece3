/*
 * A game time point in milliseconds; the mutable finished flag stays outside equals.
 */
package com.pridenia.english.cocos

data class GameNode(val origin: String, val progress: Long) {
    var finished = false
}
