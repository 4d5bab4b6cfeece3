/*
 * Empty class with no fields; an instance carries nothing beyond its type.
 */
package com.pridenia.english.app

class LoggedInEvent()
