/*
 * Exception without message or fields, recognised purely by its type.
 */
package com.pridenia.english.data.remote.internal.base

class UnregisterException : Exception()
