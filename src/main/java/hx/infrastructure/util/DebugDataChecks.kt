/*
 * Assertion helpers that throw CheckException on the first value failing a check. Each vararg is
 * checked in order, and an empty vararg always passes.
 */
package hx.infrastructure.util

import android.os.Looper
import java.io.File
import java.util.Arrays

/*
是否是 [long, range] 之间的值.
 */
fun checkLongRange(startToEnd: Pair<Long, Long>, vararg targets: Long) {
    targets.forEach {
        // The range is inclusive at both ends, and the message lists every target, not only the
        // failing one.
        if (it !in startToEnd.first..startToEnd.second) {
            throw CheckException(
                "range:[${startToEnd.first}, ${startToEnd.second}], value: ${
                Arrays.toString(
                    targets
                )
                }."
            )
        }
    }
}

/*
是否是 [int, range] 之间的值.
 */
fun checkIntRange(startToEnd: Pair<Int, Int>, vararg targets: Int) {
    targets.forEach {
        if (it !in startToEnd.first..startToEnd.second) {
            throw CheckException(
                "range:[${startToEnd.first}, ${startToEnd.second}], value: ${
                Arrays.toString(
                    targets
                )
                }."
            )
        }
    }
}

fun checkLoggedIn(key: String, userId: Long) {
    // An empty key or a non-positive id both count as not logged in.
    if (key.isEmpty() || userId <= 0) {
        throw CheckException("require logged.")
    }
}

/*
是否为null
 */
fun <T> checkNotNull(vararg t: T?) {
    t.forEach {
        if (it == null) {
            throw CheckException("expect not null.")
        }
    }
}

/*
是否为空
 */
fun checkNotEmpty(vararg t: String?) {
    t.forEach {
        // This uses the nullable String.isEmpty from StringKtx, so both null and "" fail.
        if (it.isEmpty()) {
            throw CheckException("expect not null.")
        }
    }
}

/*
是服从正则表达式
 */
fun checkWithRegex(regex: Regex, vararg targets: String) {
    targets.forEach {
        if (!regex.matches(it)) {
            throw CheckException("$it isn't matched with regex ${regex.pattern}.")
        }
    }
}

/**
 * 是否是在主线程的栈里
 */
fun checkUIThread() {
    // The comparison is by thread identity against the main Looper's thread, not by thread name.
    if (Thread.currentThread() != Looper.getMainLooper().thread) {
        throw CheckException("current thread: ${Thread.currentThread().name}, need call in UI(main) thread.")
    }
}

/**
 * 是否都是可读的文件.
 */
fun checkFilesReadable(vararg files: File) {
    files.forEach {
        // A file that exists and is readable but has zero length also fails.
        if (!it.exists() || !it.canRead() || it.length() <= 0L) {
            throw CheckException("file[$it] isn't readable.")
        }
    }
}
