/*
 * Forwards Handler messages to a Listener held only through a WeakReference. If the listener is a
 * ComponentActivity or Fragment, the handler observes the activity's or the fragment view's
 * lifecycle and clears the reference on ON_DESTROY, after which messages are silently dropped. The
 * constructor taking a Looper skips this tracking.
 */
package com.pridenia.english.app

import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference

class LeakProofHandler : Handler, LifecycleEventObserver {
    interface Listener {
        fun handleMessage(msg: Message)
    }

    @Suppress("LeakingThis")
    constructor(listener: Listener) {
        val lifecycleOwner = when(listener){
            is ComponentActivity ->{
                listener
            }
            is Fragment ->{
                // A fragment's view lifecycle ends when its view is destroyed, which may come
                // before the fragment's own destruction.
                listener.viewLifecycleOwner
            }
            else ->{
                null
            }
        }
        lifecycleOwner?.let{
            // A destroyed owner sends no further ON_DESTROY, so the listener is never stored.
            if(lifecycleOwner.lifecycle.currentState == Lifecycle.State.DESTROYED){
                ref = WeakReference(null)
                return
            }
            lifecycleOwner.lifecycle.addObserver(this)
        }
        ref = WeakReference(listener)
    }

    constructor(listener: Listener, looper: Looper) : super(looper) { ref = WeakReference(listener) }

    override fun handleMessage(msg: Message) = ref.get()?.handleMessage(msg) ?: Unit
    private val ref: WeakReference<Listener?>

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if(event == Lifecycle.Event.ON_DESTROY){
            source.lifecycle.removeObserver(this)
            ref.clear()
        }
    }
}
