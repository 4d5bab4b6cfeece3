/*
 * Contract for reading and setting whether the agreement was accepted.
 */
package com.pridenia.english.page.agreement

interface AgreementHolder {
    val isAgreementAccepted:Boolean
    fun acceptAgreement(value:Boolean)
}
