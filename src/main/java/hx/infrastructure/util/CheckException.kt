package hx.infrastructure.util

/**
 * Thrown by the check* helpers when a value fails its check.
 */
class CheckException(message: String) : RuntimeException(message)
