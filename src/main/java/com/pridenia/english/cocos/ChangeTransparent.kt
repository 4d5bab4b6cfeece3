/*
 * Immutable event carrying a single transparency flag, compared by value.
 */
package com.pridenia.english.cocos

data class ChangeTransparent(val transparent: Boolean)
