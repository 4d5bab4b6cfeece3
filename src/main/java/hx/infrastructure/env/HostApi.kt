package hx.infrastructure.env

/**
 * api.开头的地址host
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class HostApi
