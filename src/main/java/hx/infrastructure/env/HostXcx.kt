package hx.infrastructure.env

/**
 * xcx.开头的地址host
 */
@Retention(AnnotationRetention.RUNTIME)
annotation class HostXcx
