/*
 * Passes each throwable to two interceptors in a fixed order, upstream before downstream.
 */
package hx.infrastructure.facility.errorinterceptor

import hx.infrastructure.facility.ErrorInterceptor

@Deprecated("整体设计的用途不明确")
class CascadedErrorInterceptor(
        private val upstream: ErrorInterceptor,
        private val downstream: ErrorInterceptor
) : ErrorInterceptor {

    override fun interceptError(throwable: Throwable) {
        upstream.interceptError(throwable)
        // If upstream throws, this call is never reached.
        downstream.interceptError(throwable)
    }
}
