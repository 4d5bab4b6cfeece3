/*
 * Exposes one field of whichever Listing the receiver holds, re-subscribing through switchMap when
 * a new Listing arrives.
 */
package hx.infrastructure.collection

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import androidx.paging.PagedList

fun <T> LiveData<Listing<T>>.livePagedList(): LiveData<PagedList<T>> {
    return Transformations.switchMap(this) {
        it.pagedList
    }
}

fun <T> LiveData<Listing<T>>.liveNetworkState(): LiveData<ActionState> {
    return Transformations.switchMap(this) {
        it.networkState
    }
}

/**
 * A Listing with null size detaches the old source, so the result stops updating.
 */
fun <T> LiveData<Listing<T>>.liveSize(): LiveData<Int> {
    return Transformations.switchMap(this) {
        it.size
    }
}

fun <T> LiveData<Listing<T>>.liveRefreshState(): LiveData<ActionState> {
    return Transformations.switchMap(this) {
        it.refreshState
    }
}
