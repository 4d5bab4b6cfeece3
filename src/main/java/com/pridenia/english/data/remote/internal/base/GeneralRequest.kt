/*
 * Holds a single string key for a request.
 */
package com.pridenia.english.data.remote.internal.base

class GeneralRequest(val key: String)
