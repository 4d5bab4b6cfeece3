package hx.infrastructure.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T> LiveData<T?>.distinctNotNull(): LiveData<T?> {
    val result = MediatorLiveData<T?>()
    var newest: T? = null
    result.addSource(this) {
        // Nulls are dropped and never reset the cache, so the sequence A, null, A notifies A only
        // once.
        if (it == null) return@addSource
        if (it != newest) {
            newest = it
            result.value = it
        }
    }
    return result
}

/**
 * Converts each non-null value with [convert] and notifies the original value
 * only when the conversion result differs from the last one.
 */
fun <T, R> LiveData<T?>.distinctNotNull(convert: (T?) -> R?): LiveData<T?> {
    val result = MediatorLiveData<T?>()
    var newest: R? = null
    result.addSource(this) {
        if (it == null) return@addSource
        // Values are compared by their converted results, so different values that convert equally
        // are suppressed. A null result is suppressed until a non-null one has been notified.
        val cr = convert(it)
        if (cr != newest) {
            newest = cr
            result.value = it
        }
    }
    return result
}
