/*
 * Event type holding a single immutable flag named byWeChat.
 */
package com.pridenia.english.cocos

class LoginEvent(val byWeChat: Boolean)
