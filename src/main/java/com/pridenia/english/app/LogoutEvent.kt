/*
 * Singleton with no members, so every reference is the same instance.
 */
package com.pridenia.english.app

object LogoutEvent
