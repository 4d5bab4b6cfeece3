/*
 * Declares one callback that receives a Throwable to handle.
 */
package hx.infrastructure.facility

@Deprecated("用途不明确")
interface ErrorInterceptor {
    fun interceptError(throwable: Throwable)
}
