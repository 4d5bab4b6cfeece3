/*
 * Kept at runtime so it can be read by reflection from a service method; each value defaults to 0.
 */
package com.pridenia.english.data.remote.internal.okhttp

@Retention(AnnotationRetention.RUNTIME)
annotation class CustomTimeout(val connect: Int = 0, val read: Int = 0, val write: Int = 0)
