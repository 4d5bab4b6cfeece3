/*
 * Sends a Retrofit call to another host chosen by one of three host annotations on its service
 * method. The method is found through the Invocation tag that Retrofit attaches. Requests without
 * the tag or an annotation, and those whose annotation gives no host, are sent unchanged.
 */
package com.pridenia.english.data.remote.internal.okhttp

import hx.infrastructure.env.HostApi
import hx.infrastructure.env.HostHxApi
import hx.infrastructure.env.HostXcx
import hx.infrastructure.env.host
import okhttp3.Interceptor
import okhttp3.Response
import retrofit2.Invocation

class EnvInterceptor: Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val hxApiAnnotation = request.tag(Invocation::class.java)?.method()?.getAnnotation(HostHxApi::class.java)
        val apiAnnotation = request.tag(Invocation::class.java)?.method()?.getAnnotation(HostApi::class.java)
        val xcxAnnotation = request.tag(Invocation::class.java)?.method()?.getAnnotation(HostXcx::class.java)

        // Two or more host annotations on one method fail the call before it is sent, instead of
        // picking one silently.
        val annotationCount = listOf(hxApiAnnotation, apiAnnotation, xcxAnnotation).fold(0) { acc, it -> if (it == null) acc else acc + 1 }
        if (annotationCount > 1) throw Exception("multiple url annotations")

        // At most one of the three can be non-null at this point, so the elvis order never chooses
        // between several.
        val maybeAnnotation = hxApiAnnotation ?: apiAnnotation ?: xcxAnnotation
        val maybeHost: String? = maybeAnnotation?.host

        if (maybeHost.isNullOrEmpty()) {
            return chain.proceed(request)
        }
        // Only the host is replaced; scheme, port, path and query stay as they were.
        val newReq = request.newBuilder().url(request.url.newBuilder().host(maybeHost).build()).build()
        return chain.proceed(newReq)
    }
}
