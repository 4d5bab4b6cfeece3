/*
 * Body for UserService.updateCellphoneSingle, sending the cellphone number together with a code.
 */
package com.pridenia.english.data.remote.user

data class UpdateCellphoneRequest(
        val key: String,
        val cellphone: String,
        val code: String
)
