/*
 * Runs DownloadTasks on one shared, bounded thread pool. Each task is wrapped in a DownloadFuture
 * and stored in a map keyed by the task, so cancel() can reach it. The map entry is dropped when
 * the future finishes. A rejected task is cancelled and reported to its listener as an error.
 */
package com.pridenia.english.download

import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object DownloadManager {

    /**
     * Three core threads run first, then up to 30 tasks queue, then the pool grows to 10 threads.
     * With 40 tasks in flight, the 41st is rejected. Extra threads idle for one second are
     * retired.
     */
    private val executor = ThreadPoolExecutor(
        3,
        10,
        1,
        TimeUnit.SECONDS,
        LinkedBlockingQueue(30),
        object : RejectedExecutionHandler {
            override fun rejectedExecution(r: Runnable, executor: ThreadPoolExecutor) {
                Timber.e("RejectedExecutionHandler.rejectedExecution: $r, $executor")
                // The pool is handed the DownloadFuture that wraps the task; cancelling it
                // completes the future.
                if (r is DownloadFuture) {
                    r.cancel(false)
                    r.task.listener?.onError(r.task, DownloadError("execution is rejected"))
                }
            }
        },
    )

    /**
     * A task's entry is removed when its future is done, run or cancelled.
     */
    private val futures = ConcurrentHashMap<DownloadTask, Future<*>>()

    private class DownloadFuture(val task: DownloadTask) : FutureTask<Unit>(task, Unit) {
        override fun done() {
            // remove(task, this) drops only this future, so a newer future stored for the same
            // task stays in the map.
            futures.remove(task, this)
        }
    }

    fun download(task: DownloadTask) {
        val future = DownloadFuture(task)
        futures[task] = future
        executor.execute(future)
    }

    fun cancel(task: DownloadTask) {
        task.cancel()
        val future = futures[task]
        future?.cancel(true)
    }

}
