/*
 * Shows the message of each intercepted throwable as a toast through the supplied ToastMaker.
 */
package hx.infrastructure.facility.errorinterceptor

import hx.infrastructure.android.app.ToastMaker
import hx.infrastructure.facility.ErrorInterceptor

/**
 * 提供本地toast能力
 */
class ToastErrorInterceptor(private val toastMaker: ToastMaker) : ErrorInterceptor {

    companion object {
        const val NAME = "ToastErrorInterceptor"
    }

    override fun interceptError(throwable: Throwable) {
        // A throwable with a null message shows the fixed text "Oops" instead.
        toastMaker.toast(throwable.message ?: "Oops")
    }
}
