/*
 * Immutable holder of a success flag, a wechatCode string and an optional message.
 */
package com.pridenia.english.app

class LoginByWeChat(val success: Boolean, val wechatCode: String, val message: String = "")
