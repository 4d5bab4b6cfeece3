/*
 * Status without data: the Loading or Success singletons, or a Failure; the message overload wraps
 * an Exception.
 */
package hx.infrastructure.collection

/** 不携带数据的状态
 *
 */

sealed class ActionState: State<Nothing> {
    object Loading: ActionState()
    object Success: ActionState()

    class Failure(val throwable: Throwable): ActionState()

    companion object {
        fun Failure(msg: String) = ActionState.Failure(Exception(msg))

    }
}
