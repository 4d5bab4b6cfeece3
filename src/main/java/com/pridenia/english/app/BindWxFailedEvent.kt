/*
 * Event object carrying an optional failure message for a failed bind.
 */
package com.pridenia.english.app

class BindWxFailedEvent(val msg: String?)
