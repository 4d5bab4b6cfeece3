/*
 * Event posted by getRemoteJson, carrying the requested URL as given.
 */
package com.pridenia.english.cocos

class GetRemoteJson(val url: String)
