/*
 * Runnable that shows a short or long toast, chosen by isLong, so it can be posted to a Handler.
 */
package com.pridenia.english.page.usercenter

import android.content.Context
import android.widget.Toast

class ToastRunnable(
    private val context: Context,
    private val msg: String,
    private val isLong: Boolean
) : Runnable {
    override fun run() {
        Toast.makeText(context, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
