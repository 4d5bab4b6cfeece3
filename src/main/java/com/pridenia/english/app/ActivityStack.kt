/*
 * Tracks activities as weak references in push order, so entries whose activity was collected are
 * skipped. pop returns the newest live one, remove drops a given one, and destroy finishes the
 * live ones newest first and then empties the list.
 */
package com.pridenia.english.app

import android.app.Activity

import java.lang.ref.WeakReference

object ActivityStack {
    private val stack = arrayListOf<WeakReference<Activity>>()

    fun push(activity: Activity) {
        stack.add(WeakReference(activity))
    }

    fun pop(): Activity? {
        val iterator = stack.asReversed().iterator()
        while (iterator.hasNext()) {
            val activity = iterator.next()
            // Every entry it passes is removed, including cleared ones, until a live activity is
            // found.
            iterator.remove()
            activity.get()?.let {
                return it
            }
        }

        return null
    }

    fun remove(activity: Activity): Activity? {
        val iterator = stack.iterator()
        while (iterator.hasNext()) {
            val a = iterator.next().get() ?: continue
            if (activity == a) {
                iterator.remove()
                return activity
            }
        }

        return null
    }

    fun destroy() {
        stack.asReversed().forEach { activity ->
            activity.get()?.let {
                if (!it.isFinishing && !it.isDestroyed) {
                    it.finish()
                }
            }
        }

        stack.clear()
    }
}
