/*
 * Builds LiveData that merges two or three sources. Each cache holds one source's last value, and
 * every change reruns the combiner over all caches. The Pair and Triple overloads only pass a
 * tupling combiner to these. Output starts with the first source to emit, not once all have
 * emitted.
 */
package hx.infrastructure.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

fun <T1, T2, R> combineLatest(
    liveData1: LiveData<T1>,
    liveData2: LiveData<T2>,
    combiner: (T1, T2) -> R
): LiveData<R> {
    val result = MediatorLiveData<R>()
    // Starting at null means the equality check skips a source whose first value is null, as well
    // as any repeat of its last value.
    var latestData1: T1? = null
    var latestData2: T2? = null

    // Sources that have not emitted yet are passed on as null.
    val onChange: () -> Unit = {
        @Suppress("UNCHECKED_CAST")
        result.value = combiner(latestData1 as T1, latestData2 as T2)
    }

    result.addSource(liveData1) { data1 ->
        if (data1 == latestData1) return@addSource
        // E.g. if liveData1 emits 5 before liveData2 emits, the combiner gets (5, null); liveData2
        // then emits 7, giving (5, 7); 5 again from liveData1 changes nothing.
        latestData1 = data1
        onChange()
    }
    result.addSource(liveData2) { data2 ->
        if (data2 == latestData2) return@addSource
        latestData2 = data2
        onChange()
    }
    return result
}

fun <T1, T2> combineLatest(
    liveData1: LiveData<T1>,
    liveData2: LiveData<T2>
): LiveData<Pair<T1, T2>> {
    return combineLatest(liveData1, liveData2) { t1: T1, t2: T2 -> t1 to t2 }
}

fun <T1, T2, T3, R> combineLatest(
    liveData1: LiveData<T1>,
    liveData2: LiveData<T2>,
    liveData3: LiveData<T3>,
    combiner: (T1, T2, T3) -> R
): LiveData<R> {
    var latestData1: T1? = null
    var latestData2: T2? = null
    var latestData3: T3? = null
    val result = MediatorLiveData<R>()

    // Sources that have not emitted yet are passed on as null.
    val onChange = {
        @Suppress("UNCHECKED_CAST")
        result.value = combiner(latestData1 as T1, latestData2 as T2, latestData3 as T3)
    }

    // Same rules as the two-source form: each source refreshes only its own cache before
    // recombining.
    result.addSource(liveData1) { data1 ->
        if (data1 == latestData1) return@addSource
        latestData1 = data1
        onChange()
    }
    result.addSource(liveData2) { data2 ->
        if (data2 == latestData2) return@addSource
        latestData2 = data2
        onChange()
    }
    result.addSource(liveData3) { data3 ->
        if (data3 == latestData3) return@addSource
        latestData3 = data3
        onChange()
    }
    return result
}

fun <T1, T2, T3> combineLatest(
    liveData1: LiveData<T1>,
    liveData2: LiveData<T2>,
    liveData3: LiveData<T3>
): LiveData<Triple<T1, T2, T3>> {
    return combineLatest(
        liveData1,
        liveData2,
        liveData3
    ) { t1: T1, t2: T2, t3: T3 -> Triple(t1, t2, t3) }
}
