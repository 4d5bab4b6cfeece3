/*
 * Wraps a toast in a Runnable so it can be posted and shown later. isLong chooses the long or
 * short toast duration.
 */
package com.pridenia.english.ext

import android.content.Context
import android.widget.Toast

class ToastRunnable(private val context: Context, private val msg: String, private val isLong: Boolean) :
    Runnable {
    override fun run() {
        Toast.makeText(context, msg, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT).show()
    }
}
