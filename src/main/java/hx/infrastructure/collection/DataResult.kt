/*
 * Request outcome with data; Failure extends DataResult<Nothing>, so covariance lets it stand for
 * any DataResult<T>.
 */
package hx.infrastructure.collection

/** 携带数据的请求结果
 *
 */

sealed class DataResult<out T>: Result<T> {
    class Success<out T>(val data: T): DataResult<T>()
    // data 相关数据仅存在于 Success
    class Failure(val throwable: Throwable) : DataResult<Nothing>()

    /**
     * Only two subclasses exist, so every non-Success is a Failure and the cast holds.
     */
    fun getOrThrow(): T {
        return if (this is Success) {
            data
        } else {
            throw (this as Failure).throwable
        }
    }

    companion object {
        fun Failure(msg: String) = Failure(Exception(msg))
    }
}
