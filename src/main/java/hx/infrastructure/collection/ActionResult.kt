/*
 * Request outcome without data: the single Success object, or a Failure carrying its Throwable.
 */
package hx.infrastructure.collection

/** 不携带数据的请求结果
 *
 */
sealed class ActionResult: Result<Nothing> {
    object Success: ActionResult()

    class Failure(val throwable: Throwable): ActionResult()

    companion object {
        fun Failure(msg: String) = ActionResult.Failure(Exception(msg))

    }
}
