/*
 * Selects which speech evaluation backend handles a request, keyed by an integer value.
 */
package com.privenix.speechevaluating.bean

/**
 * 语音评测模式
 */
enum class Mode(val value: Int) {
    LANVATIA(1),

    SINGSOUND(2),

    DEFAULT(3)
}
