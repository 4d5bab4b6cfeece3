/*
 * Recursive helpers for size and deletion that log and swallow exceptions, plus access-time lookup
 * through lstat.
 */
package com.pridenia.english.ext

import android.system.ErrnoException
import timber.log.Timber
import java.io.File

/**
 * Sums the lengths of every regular file below this path. Unlistable directories add 0, and an
 * exception returns the total counted so far.
 */
fun File.calculateSize(): Long {
    var totalSize = 0L
    try {
        if (isFile) {
            totalSize = length()
        } else if (isDirectory) {
            this.listFiles()?.let {
                if (it.isNotEmpty()) {
                    for (file in it) {
                        totalSize += file.calculateSize()
                    }
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "calculateSize")
    }
    return totalSize
}

fun File.deleteFile(self: Boolean = false): Boolean {
    var result = false
    try {
        if (isFile) {
            result = this.delete()
        } else if (isDirectory) {
            result = true
            this.listFiles()?.let {
                if (it.isNotEmpty()) {
                    it.forEach {
                        // The non-short-circuit and still tries every child after one fails, and
                        // each child directory removes itself.
                        result = result and it.deleteFile(true)
                    }
                }
            }
            // The directory goes only when asked and only if every child went. A path that is
            // neither a file nor a directory gives false.
            if (result && self) {
                result = result and this.delete()
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "deleteAll")
        result = false
    }
    return result
}

fun String.deleteFile(self: Boolean = false): Boolean {
    return File(this).deleteFile(self)
}

@Throws(ErrnoException::class)
fun String.getAccessTime(): Long {
    return android.system.Os.lstat(this).st_atime
}

@Throws(ErrnoException::class)
fun File.getAccessTime(): Long {
    return absolutePath.getAccessTime()
}
