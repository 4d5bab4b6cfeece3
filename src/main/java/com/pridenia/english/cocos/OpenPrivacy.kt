/*
 * An empty singleton object whose one instance carries no data.
 */
package com.pridenia.english.cocos

object OpenPrivacy {
}
