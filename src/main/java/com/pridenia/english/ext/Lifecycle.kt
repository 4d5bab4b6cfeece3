/*
 * Creates an AutoRelease object bound to an activity's or fragment's lifecycle and releases it
 * when that owner is destroyed.
 */
package com.pridenia.english.ext

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

fun <T : AutoRelease> LifecycleOwner.getLifecycleAwareInstance(factory: (LifecycleOwner, Context) -> T): T? {
    if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
        return null
    }
    val context =
        this as? AppCompatActivity ?: (this as? Fragment)?.context
    return context?.let {
        val instance = factory(this, it)
        this.lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                instance.release()
            }
        })
        return instance
    }
}
