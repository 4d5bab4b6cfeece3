/*
 * Implemented by objects that getLifecycleAwareInstance frees through release() on destroy.
 */
package com.pridenia.english.ext

interface AutoRelease {

    fun release()

}
