/*
 * Batches editor actions queued per thread into one synchronous commit and drops that thread's
 * queue afterwards. clear instead wipes every key through the asynchronous apply.
 */
package hx.infrastructure.android.content

import android.content.SharedPreferences
import java.util.Queue

interface TransactionalSpHolder {
    val sp: SharedPreferences
    val modifyList: ThreadLocal<Queue<(SharedPreferences.Editor) -> Unit>>

    fun commit() {
        val editor = sp.edit()
        // Drain the pending modifications of this thread into one editor
        modifyList.get()?.let { queue ->
            while (queue.isNotEmpty()) {
                queue.poll()?.invoke(editor)
            }
        }
        modifyList.remove()
        editor.commit()
    }

    fun clear() {
        sp.edit().clear().apply()
    }
}
