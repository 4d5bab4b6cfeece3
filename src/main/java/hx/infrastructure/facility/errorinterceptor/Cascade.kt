/*
 * Chains two interceptors so that the receiver runs first and the argument runs second.
 */
package hx.infrastructure.facility.errorinterceptor

import hx.infrastructure.facility.ErrorInterceptor

fun ErrorInterceptor.cascade(interceptor: ErrorInterceptor): ErrorInterceptor {
    return CascadedErrorInterceptor(this, interceptor)
}
