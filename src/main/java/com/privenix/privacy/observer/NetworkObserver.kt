/*
 * A SingleObserver base whose callbacks do nothing except print errors, so subclasses override
 * only what they need.
 */
package com.privenix.privacy.observer

import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

open class NetworkObserver<T : Any>: SingleObserver<T> {

    override fun onError(e: Throwable) {
        e.printStackTrace()
    }

    override fun onSubscribe(d: Disposable) {
        // 无需操作
    }

    override fun onSuccess(data: T) {
        // 无需操作
    }

}
