package com.pridenia.english.page.base

import androidx.lifecycle.MutableLiveData
import hx.infrastructure.rxjava.DisposableViewModel
import org.koin.core.component.KoinComponent

abstract class BaseViewModel : DisposableViewModel(), KoinComponent {

    /**
     * The view-model's output; set on the main thread.
     */
    class VmLiveData<T> : MutableLiveData<T> {
        constructor() : super()

        constructor(value: T) : super(value)

        fun innerSetValue(value: T?) {
            this.value = value
        }
    }

    protected fun <T> setValue(liveData: VmLiveData<T>, value: T?) {
        liveData.value = value
    }
}
