/*
 * Event object that carries a single AgreementType value.
 */
package com.pridenia.english.cocos

import com.pridenia.english.page.agreement.AgreementType

class AgreementEvent(val type: AgreementType)
