/*
 * Marks a Retrofit method to be sent to the hxapi host.
 */
package com.pridenia.english.data.remote.internal.retrofit

annotation class HostHxApi
