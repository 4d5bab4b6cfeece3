package com.privenix.privacy

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * ViewModel that disposes the subscriptions it holds when it is cleared.
 */
abstract class BasePrivacyViewModel : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    protected fun plus(d: Disposable) {
        compositeDisposable.add(d)
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
    }
}
