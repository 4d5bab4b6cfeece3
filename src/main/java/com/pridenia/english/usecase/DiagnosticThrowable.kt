/*
 * Exception pairing a diagnostic message with the original failure, kept in origin.
 */
package com.pridenia.english.usecase

class DiagnosticThrowable internal constructor(msg: String, val origin: Throwable) : Throwable(msg, origin)
