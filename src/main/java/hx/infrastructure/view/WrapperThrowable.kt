/*
 * Carries a throwable and reports actualCause as its cause, falling back to Throwable's own.
 */
package hx.infrastructure.view

data class WrapperThrowable(
    private val throwable: Throwable,
    private val actualCause: Throwable? = null
) : Throwable() {

    override val cause: Throwable?
        get() = actualCause ?: super.cause
}
