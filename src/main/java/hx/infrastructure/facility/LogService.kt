/*
 * Declares logging calls for plain, keyed and map-carrying events, a keyed event with an integer
 * value, errors, and resume and pause hooks that take a Context.
 */
package hx.infrastructure.facility

import android.content.Context

interface LogService {
    fun event(message: String)
    fun event(key: String, message: String)
    fun event(key: String, map: Map<String, String>)
    fun eventValue(key: String, map: Map<String, String>, value: Int)
    fun error(throwable: Throwable)
    fun error(message: String)
    fun onResume(context: Context)
    fun onPause(context: Context)
}
