/*
 * Wraps another call adapter and, when a service method carries one of the four host annotations,
 * changes the host of the Retrofit call's base URL to the matching HxHostProvider value before
 * handing the call to the delegate. Because it reaches OkHttpCall's requestFactory and its baseUrl
 * field through reflection, a call of any other class throws here. Any failure, including a clash
 * of annotations, is printed and the call goes on with its base URL unchanged.
 */
package com.pridenia.english.data.remote.internal.retrofit

import java.lang.reflect.Type

import okhttp3.HttpUrl

import retrofit2.Call
import retrofit2.CallAdapter

internal class HxUrlCallAdapter(
  private val delegate: CallAdapter<Any, Any>,
  private val annotations: Array<Annotation>,
  private val hxHostProvider: HxHostProvider,
) : CallAdapter<Any, Any> {

  override fun responseType(): Type {
    return delegate.responseType()
  }

  override fun adapt(call: Call<Any>): Any {

    try {
      val hasHostHxapi = annotations.any { it is HostHxApi }
      val hasHostApi = annotations.any { it is HostApi }
      val hasHostXcx = annotations.any { it is HostXcx }
      val hasHostUp = annotations.any { it is HostUp }

      // More than one host annotation is ambiguous; the exception is caught below, so such a call
      // keeps its original host.
      if (hasHostHxapi.toInt() + hasHostApi.toInt() + hasHostXcx.toInt() + hasHostUp.toInt() > 1) {
        throw Exception("multiple url annotations")
      }

      if (hasHostHxapi || hasHostApi || hasHostXcx || hasHostUp) {
        // OkHttpCall is package-private in retrofit, so its base url is swapped through reflection
        val okHttpCall = Class.forName("retrofit2.OkHttpCall")
        val requestFactoryField = okHttpCall.getDeclaredField("requestFactory")
        requestFactoryField.isAccessible = true

        call.request()

        // The new base URL is written into this requestFactory object, so the change stays on that
        // object after this call.
        val requestFactory = requestFactoryField.get(call) ?: throw NullPointerException()

        val baseUrlField = requestFactory.javaClass.getDeclaredField("baseUrl")
        baseUrlField.isAccessible = true

        val baseUrl = baseUrlField.get(requestFactory) as? HttpUrl ?: throw NullPointerException()

        val host = when {
          hasHostHxapi -> hxHostProvider.hxapi
          hasHostApi -> hxHostProvider.api
          hasHostXcx -> hxHostProvider.xcx
          hasHostUp -> hxHostProvider.up
          else -> hxHostProvider.hxapi
        }

        val newBaseUrl = baseUrl.newBuilder().host(host).build()

        baseUrlField.set(requestFactory, newBaseUrl)
      }
    } catch (e: Throwable) {
      e.printStackTrace()
    }

    // Runs whether or not the rewrite succeeded, so a failed rewrite never blocks the call.
    return delegate.adapt(call)
  }

  /**
   * Lets the four annotation checks be summed into a count.
   */
  private fun Boolean.toInt(): Int {
    return if (this) 1 else 0
  }
}
