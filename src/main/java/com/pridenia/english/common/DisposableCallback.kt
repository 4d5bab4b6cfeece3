/*
 * Keeps two callback lists: persistent ones stay until removed or cleared, and disposable ones
 * fire on the next notify and are then dropped. The create method returns the Safe subclass unless
 * told otherwise, and Safe runs every operation while holding the lock on its own instance.
 */
package com.pridenia.english.common

/**
 * 回调管理1.可以安全移除
 *         2.可以清空
 *         3.可以添加无负担回调(在下次回调时自动移除)
 */
open class DisposableCallback<T> private constructor() {

    private val callbacks = mutableListOf<T>()
    private val disposableCallbacks = mutableListOf<T>()

    /**
     * 可自定义是否需要及时处理的回调
     */
    open fun add(disposable: Boolean, callback: T?) {
        callback?.let {
            val list = if (disposable) disposableCallbacks else callbacks
            // Duplicates are skipped only within the chosen list, so the same callback can sit in
            // both lists and be invoked twice per notify.
            if (callback !in list) {
                list += callback
            }
        }
    }

    /**
     * 移除回调
     */
    open fun remove(callback: T) {
        callbacks -= callback
        disposableCallbacks -= callback
    }

    /**
     * 清空
     */
    open fun clear() {
        callbacks.clear()
        disposableCallbacks.clear()
    }

    /**
     * 此处回调
     */
    open fun notifyCallback(invoke: (T) -> Unit) {
        // 先尝试调用所有注册了的回调
        callbacks.toList().forEach(invoke)

        // 然后回调及时处理的回调，并移除
        disposableCallbacks.toMutableList().forEach(invoke)
        // Iterating over copies lets a callback add or remove entries during dispatch without a
        // concurrent-modification error. The disposable list is then emptied as a whole.
        disposableCallbacks.clear()
    }

    companion object {
        /**
         * 是否需要线程安全
         */
        fun <T> create(safe: Boolean = true): DisposableCallback<T> = if (safe) Safe<T>() else DisposableCallback()
    }

    /**
     * 全保护
     */
    class Safe<T> : DisposableCallback<T>() {
        override fun add(disposable: Boolean, callback: T?) = synchronized(this) { super.add(disposable, callback) }
        override fun remove(callback: T) = synchronized(this) { super.remove(callback) }
        override fun clear() = synchronized(this) { super.clear() }
        override fun notifyCallback(invoke: (T) -> Unit) = synchronized(this) { super.notifyCallback(invoke) }
    }
}
