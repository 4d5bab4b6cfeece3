/*
 * Singleton event with no data, so every post shares one instance.
 */
package com.pridenia.english.cocos

object ClearPreloadAudioFiles
