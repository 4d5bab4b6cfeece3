/*
 * Wraps a LiveData so that the first skipCount values it delivers are dropped and every later one
 * is forwarded; the two functions differ only in that one is inline with a reified type. The
 * counter lives in the one source observer, so all observers of the returned LiveData share it and
 * it never resets.
 */
package hx.infrastructure.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.skipNoInline(skipCount: Int = 1): LiveData<T> {
    val result = MediatorLiveData<T>()
    result.addSource(this, object : Observer<T> {
        var count = 0
        override fun onChanged(t: T?) {
            // With skipCount 1, the first delivery makes count 1 and is dropped, and the second
            // makes 2 and is forwarded; a skipCount of 0 or below forwards everything.
            count++
            if (count > skipCount) {
                result.value = t
            }
        }
    })
    return result
}

inline fun <reified T> LiveData<T>.skip(skipCount: Int = 1): LiveData<T> {
    val data = MediatorLiveData<T>()
    data.addSource(this, object : Observer<T> {
        var count = 0
        override fun onChanged(t: T?) {
            count++
            if (count > skipCount) {
                data.value = t
            }
        }
    })
    return data
}
