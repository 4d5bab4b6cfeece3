package com.pridenia.english.download

import timber.log.Timber
import java.util.concurrent.Future
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object DownloadManager {

    /**
     * At most 3 core and 10 total threads with a queue of 30, so a submit is rejected only when 10
     * threads are busy and 30 tasks are waiting.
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
                if (r is DownloadTask) {
                    r.listener?.onError(r, DownloadError("execution is rejected"))
                }
            }
        },
    )

    /**
     * Entries are only added, so every submitted task stays referenced here.
     */
    private val futures = mutableMapOf<DownloadTask, Future<*>>()

    fun download(task: DownloadTask) {
        futures[task] = executor.submit(task)
    }

    /**
     * The flag stops only a task whose run() has not started; cancel(true) interrupts a running
     * thread.
     */
    fun cancel(task: DownloadTask) {
        task.cancel()
        val future = futures[task]
        future?.cancel(true)
    }

}
