@file:JvmName("HostFunctions")

package hx.infrastructure.env

/**
 * Function form of [Annotation.host] (Host.kt), for callers that pass it as `::getHost`.
 */
fun getHost(annotation: Annotation): String = annotation.host
