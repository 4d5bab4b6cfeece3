/*
 * Callbacks from DownloadTask.run(), invoked on whichever thread runs the task, such as a pool
 * worker.
 */
package com.pridenia.english.download

interface Listener {

    fun onStart(task: DownloadTask)

    fun onProgress(task: DownloadTask, length: Long, progress: Long)

    fun onComplete(task: DownloadTask)

    fun onError(task: DownloadTask, error: DownloadError)

    fun onCancel(task: DownloadTask)

}
