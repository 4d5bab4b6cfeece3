/*
 * Status with data plus a Loading object; Loading and Failure are DataState<Nothing>, usable as
 * any DataState<T>.
 */
package hx.infrastructure.collection

/** 携带数据的状态
 *
 */

sealed class DataState<out T>: State<T> {
    // data 相关数据仅存在于 Success
    class Success<T>(val data: T): DataState<T>()

    object Loading: DataState<Nothing>()

    class Failure(val throwable: Throwable): DataState<Nothing>()

    /**
     * On Loading, the Failure cast throws ClassCastException instead of returning data.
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
