package hx.infrastructure.env

/**
 * hxapi.开头的地址host
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class HostHxApi
