/*
 * Wraps a delegate call-adapter factory so that each adapter it returns becomes an
 * HxUrlCallAdapter, carrying the method annotations and the shared HxHostProvider.
 */
package com.pridenia.english.data.remote.internal.retrofit

import java.lang.reflect.Type

import retrofit2.CallAdapter
import retrofit2.Retrofit

class HxUrlCallAdapterFactory(
  private val delegate: CallAdapter.Factory,
  private val hxHostProvider: HxHostProvider,
) : CallAdapter.Factory() {

  override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
    // A null result, when the delegate cannot handle the return type, is passed on so that
    // Retrofit tries its other factories.
    @Suppress("UNCHECKED_CAST")
    val adapter = delegate.get(returnType, annotations, retrofit) as CallAdapter<Any, Any>?

    return adapter?.let {
      HxUrlCallAdapter(
        delegate = it,
        annotations = annotations as Array<Annotation>,
        hxHostProvider = hxHostProvider,
      )
    }
  }
}
