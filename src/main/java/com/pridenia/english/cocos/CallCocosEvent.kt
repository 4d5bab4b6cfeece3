/*
 * Event holding a command string and a print flag that defaults to true.
 */
package com.pridenia.english.cocos

class CallCocosEvent(val cmd: String, val print: Boolean = true)
