package hx.infrastructure.collection

import androidx.lifecycle.LiveData
import androidx.paging.PagedList

/**
 * size and refresh stay null when a source has none; retry is always required.
 */
data class Listing<T>(
    // the LiveData of paged lists for the UI to observe
    val pagedList: LiveData<PagedList<T>>,
    // represents the network request status to show to the user
    val networkState: LiveData<ActionState>,
    // represents the size of paged list. don't always need.
    val size: LiveData<Int>? = null,
    // represents the refresh status to show to the user. Separate from networkState.
    val refreshState: LiveData<ActionState>? = null,
    // refreshes the whole data and fetches it from scratch. don't always need.
    val refresh: (() -> Unit)? = null,
    // retries any failed requests.
    val retry: () -> Unit
)
