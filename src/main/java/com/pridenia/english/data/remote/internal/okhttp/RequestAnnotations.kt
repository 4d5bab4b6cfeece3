/*
 * Generic lookups of annotations on the Retrofit service method behind a request; they return null
 * when the request carries no Invocation tag.
 */
package com.pridenia.english.data.remote.internal.okhttp

import okhttp3.Request
import retrofit2.Invocation

inline fun <reified T : Annotation> Request.getAnnotation(): T? =
    this.tag(Invocation::class.java)?.method()?.getAnnotation(T::class.java)

/**
 * getAnnotationsByType also finds repeated annotations of the same type.
 */
inline fun <reified T : Annotation> Request.getAnnotations(): Array<out T>? =
    this.tag(Invocation::class.java)?.method()?.getAnnotationsByType(T::class.java)
