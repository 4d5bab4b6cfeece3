/*
 * Recursively sizes and deletes file trees and reads a file's last-access time. The public
 * calculateSize and deleteFile first canonicalize the receiver and then call private recursive
 * workers. With matchRoot true, a child whose canonical path does not start with its parent's
 * path, such as a link that leads elsewhere, is skipped. Errors while sizing or deleting are
 * logged through Timber and returned as 0 or false.
 */
package hx.infrastructure.file

import android.system.Os
import java.io.File
import timber.log.Timber

/** 递归计算文件大小 */
private fun File.calculateSizeInternal(matchRoot: Boolean = true): Long {
    try {
        val rootPath = path
        return when {
            isFile -> length()
            // A null listing counts as size 0.
            isDirectory -> listFiles()?.let {
                var sum = 0L
                for (file in it) {
                    try {
                        val subCanonicalFile = file.canonicalFile
                        if (matchRoot && !subCanonicalFile.path.startsWith(rootPath)) continue
                        // The recursion goes through the public calculateSize, so each child is
                        // canonicalized again and a child that fails adds nothing to the sum.
                        sum += file.calculateSize(matchRoot)
                    } catch (e: Exception) {
                        Timber.e(e, "calculateSizeInternal: $this, $matchRoot")
                    }
                }
                sum
            } ?: 0
            else -> 0
        }
    } catch (e: Exception) {
        Timber.e(e, "calculateSizeInternal: $this, $matchRoot")
        return 0L
    }
}

fun File.calculateSize(matchRoot: Boolean = true) = try {
    canonicalFile.calculateSizeInternal(matchRoot)
} catch (e: Exception) {
    Timber.e(e, "calculateSize: $this, $matchRoot")
    0L
}

/** 递归删除文件 */
private fun File.deleteFileInternal(self: Boolean = false, matchRoot: Boolean = true): Boolean {
    return if (isFile) delete()
    else if (isDirectory) {
        val rootPath = path
        (listFiles()?.fold(true) { res, item ->
            res and item.canonicalFile.let {
                // A skipped child leaves the result unchanged, so it is neither deleted nor
                // counted as a failure.
                if (matchRoot && !it.path.startsWith(rootPath)) res
                else res and it.deleteFileInternal(true, matchRoot)
            }
        } ?: true)
                .let {
                    // The directory itself is deleted only when self is true and every child
                    // deletion succeeded.
                    if (it && self) it and delete()
                    else it
                }
    } else false
}

fun File.deleteFile(self: Boolean = false, matchRoot: Boolean = true) = try {
    canonicalFile.deleteFileInternal(self, matchRoot)
} catch (e: Exception) {
    Timber.e(e, "deleteFile: $this, $self, $matchRoot")
    false
}

fun String.deleteFile(self: Boolean = false, matchRoot: Boolean = true) = File(this).deleteFile(self, matchRoot)

/** 最近访问时间 */
val String.accessTime get() = Os.lstat(this).st_atime

val File.accessTime get() = absolutePath.accessTime
