package hx.infrastructure.env

import hx.infrastructure.app.debuggable

/**
 * 发布模式的域名
 */
val releaseHost=ReleaseHost()

/**
 * debug模式的域名
 */
val debugHost=DebugHost()

/**
 * 域名获取
 */
val hostProvider:IHost
get()=if(debuggable)debugHost else releaseHost

/**
 * 获取Host注解对应的网址域名
 */
val Annotation.host:String
get()=when(this)
{
    is HostHxApi->hostProvider.hxApi
    is HostApi->hostProvider.api
    is HostXcx->hostProvider.xcx
    else->""
}
