/*
 * Exercises download error and completion reporting through Listener callbacks recorded in a
 * shared log. The first test expects one error for a path the server lacks. It then expects
 * silence in the log for an existing file, whose full size must already be on disk when onComplete
 * runs. The second test fills DownloadManager's threads and queue with tasks held in onStart, then
 * expects the next submission to be refused and reported at once to its own listener.
 */
package com.pridenia.english.download

import java.io.File
import java.nio.file.Files
import java.util.Collections
import java.util.concurrent.CountDownLatch
import org.junit.Assert.assertEquals
import org.junit.Test
import standin.backend.BackendServer

/** DownloadTask runs on the test thread against the backend stand-in; DownloadManager on its pool. */
class DownloadJobsTest {
    /**
     * Logs only complete and error; the synchronized list tolerates callbacks from pool threads.
     */
    private open class Events(val log: MutableList<String> = Collections.synchronizedList(mutableListOf())) : Listener {
        override fun onStart(task: DownloadTask) {}
        override fun onProgress(task: DownloadTask, length: Long, progress: Long) {}
        override fun onComplete(task: DownloadTask) { log += "complete" }
        override fun onError(task: DownloadTask, error: DownloadError) { log += "error" }
        override fun onCancel(task: DownloadTask) {}
    }

    @Test
    fun errorStatusFailsAndCompleteFindsTheWholeFile() {
        // Port 0 asks for any free port, so the server is addressed only through server.url.
        val server = BackendServer.start(0)
        try {
            val dir = Files.createTempDirectory("dl").toFile()
            val missing = Events()
            DownloadTask(server.url + "/no/such.apk").filePath("$dir/a.apk").listener(missing).run()
            assertEquals(listOf("error"), missing.log)

            val file = File(dir, "b.json")
            var sizeAtComplete = -1L
            // Overriding onComplete keeps success out of the log, and records the file length at
            // callback time to show the data was written before completion was reported.
            val ok = object : Events() { override fun onComplete(task: DownloadTask) { sizeAtComplete = file.length() } }
            DownloadTask(server.url + BackendServer.PROTOCOL_UPDATE_PATH).filePath(file.path).listener(ok).run()
            assertEquals(listOf<String>(), ok.log)
            assertEquals(file.length(), sizeAtComplete)
            assertEquals(true, sizeAtComplete > 0)
        } finally {
            server.stop()
        }
    }

    @Test
    fun aRejectedDownloadIsReportedToItsListener() {
        val release = CountDownLatch(1)
        val busy = object : Events() { override fun onStart(task: DownloadTask) { release.await() } }
        // Each task holds a pool thread in onStart until the latch opens; the inline split of 10
        // running and 30 queued is what makes the next submission overflow.
        repeat(40) { DownloadManager.download(DownloadTask("no url").listener(busy)) } // 10 running, 30 queued
        val rejected = Events()
        // Rejected on submission, this task gets onError before download returns, which is why its
        // log is checked without waiting.
        DownloadManager.download(DownloadTask("no url").listener(rejected))
        // Opening the latch lets the 40 held tasks finish rather than keep pool threads blocked
        // after the test.
        release.countDown()
        assertEquals(listOf("error"), rejected.log)
    }
}
