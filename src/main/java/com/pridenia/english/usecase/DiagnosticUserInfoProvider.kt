/*
 * Supplies the user ID and name that DiagnoseFacade resolves from Koin.
 */
package com.pridenia.english.usecase

interface DiagnosticUserInfoProvider {
    val diagnosticUID: Long
    val diagnosticUserName: String
}
