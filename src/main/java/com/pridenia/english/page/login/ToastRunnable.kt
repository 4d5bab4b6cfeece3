/*
 * Shows a toast with the stored message when run: long if isLong is true, otherwise short; the
 * birthday fragment posts it to the main looper.
 */
package com.pridenia.english.page.login

import android.content.Context
import android.widget.Toast

/**
 * Toast任务
 */
class ToastRunnable(

    private val context: Context,
    private val msg: String,
    private val isLong: Boolean

) : Runnable {
    override fun run() {
        Toast.makeText(context, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
