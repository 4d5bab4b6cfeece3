package hx.infrastructure.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

/**
 * Skip a specific number of emission of a LiveData.
 * @param skipCount The number of emissions to skip
 */
inline fun <reified T> LiveData<T>.skip(skipCount: Int = 1): LiveData<T> {
  val data = MediatorLiveData<T>()

  data.addSource(this, object : Observer<T> {
    var count = 0
    override fun onChanged(t: T) {
      if (++count > skipCount) data.value = t
    }
  })

  return data
}

fun <T> LiveData<T>.skipNoInline(skipCount: Int = 1): LiveData<T> {
  val result = MediatorLiveData<T>()
  result.addSource(this, object : Observer<T> {
    var count = 0
    override fun onChanged(t: T) {
      if (++count > skipCount) result.value = t
    }
  })

  return result
}
