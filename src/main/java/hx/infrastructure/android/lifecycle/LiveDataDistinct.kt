package hx.infrastructure.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * Notify only data that differs from the last notified one.
 */
fun <T> LiveData<T>.distinct(): LiveData<T> {
    val result = MediatorLiveData<T>()
    var newest: T? = null
    // The cache starts at null, so a null emitted first by the source is never notified.
    result.addSource(this) {
        if (it != newest) {
            newest = it
            result.value = it
        }
    }
    return result
}
