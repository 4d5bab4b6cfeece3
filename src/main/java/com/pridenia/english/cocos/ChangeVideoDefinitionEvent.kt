/*
 * Event holding one URL; as a plain class it compares by identity.
 */
package com.pridenia.english.cocos

class ChangeVideoDefinitionEvent(val url: String)
