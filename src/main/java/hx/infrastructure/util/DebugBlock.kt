/*
 * Gates code on a compile-time flag; with isDebug false, debug never runs its block.
 */
package hx.infrastructure.util

/**
 * 用于区分调试与发布模式.
 */

private val isDebug: Boolean = false

fun debug(block: () -> Unit) {
    if (isDebug) {
        block()
    }
}

fun isDebug(): Boolean {
    return isDebug
}
