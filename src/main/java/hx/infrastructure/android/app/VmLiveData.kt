/*
 * A LiveData whose setters are reachable only through internal methods, so callers change values
 * through VmLiveDataMixin.
 */
package hx.infrastructure.android.app

import androidx.lifecycle.LiveData

/**
 * 查看界面数据与viewModel之间的变更。封装[LiveData]，指针对UI数据进行保护，避免直接操作[LiveData]进行赋值或者推送数据。
 */
class VmLiveData<T> : LiveData<T> {
    constructor() : super()
    /**
     * Uses setValue, so this constructor is meant for the main thread.
     */
    constructor(defaultValue: T) : super() {
        this.value = defaultValue
    }

    internal fun innerPostValue(value: T) {
        this.postValue(value)
    }

    internal fun innerSetValue(value: T) {
        this.value = value
    }
}
