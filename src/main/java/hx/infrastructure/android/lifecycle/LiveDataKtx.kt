/*
 * Delivers one LiveData value to a callback, then removes the observer so later values go unseen.
 */
package hx.infrastructure.android.lifecycle

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.once(
    owner: LifecycleOwner,
    sticky: Boolean = false,
    observeOnce: (T) -> Unit
) {
    // Unless sticky, the value already held is skipped and only the next one is delivered.
    val observer = if (!sticky && value != null) {
        object : Observer<T> {
            var i = 0
            override fun onChanged(t: T) {
                // Observing replays the held value as the first call, so i lets only the second
                // onChanged reach the callback.
                if (i++ >= 1) {
                    observeOnce.invoke(t)
                    removeObserver(this)
                }
            }
        }
    } else {
        object : Observer<T> {
            override fun onChanged(t: T) {
                observeOnce.invoke(t)
                removeObserver(this)
            }
        }
    }

    observe(owner, observer)
}
