/*
 * Batches preference writes per thread: commit runs the queued editor actions on one Editor, then
 * saves them synchronously.
 */
package hx.infrastructure.sp

import android.content.SharedPreferences
import java.util.Queue

/**
 * 提供事务 SP 支持
 */
interface TransactionalSpHolder {

    val sp: SharedPreferences

    /**
     * 将待更新属性放入队列
     */
    val modifyList: ThreadLocal<Queue<SharedPreferences.Editor.() -> Unit>>

    /**
     * 清空所有值
     */
    fun clear() = sp.edit().clear().apply()

    /**
     * 提交事务
     */
    fun commit() {
        with(sp.edit()) {
            modifyList.get()?.let { list ->
                while (list.isNotEmpty()) {
                    list.poll()?.invoke(this@with)
                }
            }
            modifyList.remove()
            // Inside with, this call resolves to Editor.commit, not the holder's own commit, so it
            // does not recurse.
            commit()
        }
    }
}
