/*
 * Base for use cases: subclasses turn params into a Single, and the public execute subscribes the
 * given observer and registers it with lifecycle.
 */
package com.pridenia.english.usecase

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.observers.ConsumerSingleObserver

abstract class UseCase2<P, T> {
    fun execute(lifecycle: CompositeDisposable, params: P, observer: ConsumerSingleObserver<T>) {
        this.execute(params).subscribe(observer).also {
            // The observer is itself the Disposable, so clearing lifecycle cancels it.
            lifecycle.add(observer)
        }
    }

    protected abstract fun execute(params: P): Single<T>
}
