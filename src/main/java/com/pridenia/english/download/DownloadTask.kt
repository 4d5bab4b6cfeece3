/*
 * Downloads one URL to a file on the calling thread and reports through an optional Listener.
 * run() builds an OkHttp client whose network interceptor wraps the body in ProgressResponseBody.
 * Copying that body to disk then fires onProgress on each read. A run ends either in onCancel, or
 * in onStart followed by onComplete or onError. The chained setters take effect only if called
 * before run() reads them.
 */
package com.pridenia.english.download

import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import okio.sink
import timber.log.Timber
import java.io.File

class DownloadTask(val url: String) : Runnable {

    /**
     * Checked only at the start of run(); setting it after the transfer has begun does not stop
     * the copy loop here.
     */
    private var cancel = false

    /**
     * An empty path has no parent directory, so run() with the default ends in onError.
     */
    private var filePath: String = ""

    var listener: Listener? = null
        private set

    fun filePath(filePath: String): DownloadTask {
        this.filePath = filePath
        return this
    }

    fun listener(listener: Listener): DownloadTask {
        this.listener = listener
        return this
    }

    fun cancel(): DownloadTask {
        if (!cancel) {
            cancel = true
        }
        return this
    }

    override fun run() {
        if (cancel) {
            listener?.onCancel(this)
            return
        }
        listener?.onStart(this)
        var response: Response? = null
        try {
            // A client is built per run, so each interceptor reports progress to this task's own
            // listener.
            val okHttpClient = OkHttpClient.Builder()
                .addNetworkInterceptor(object : Interceptor {
                    override fun intercept(chain: Interceptor.Chain): Response {
                        val originalResponse = chain.proceed(chain.request())
                        val responseBuilder = originalResponse.newBuilder()
                        return responseBuilder.body(
                            ProgressResponseBody(
                                originalResponse.body ?: throw DownloadError("originalResponse body is null")
                            )
                        ).build()
                    }
                })
                .build()
            response = okHttpClient.newCall(Request.Builder().url(url).build()).execute()
            // An error status's body is the server's error page, not the file.
            if (!response.isSuccessful) throw DownloadError("HTTP ${response.code}")
            val file = File(filePath)
            // A regular file sitting where the parent directory should be is deleted first, so
            // mkdirs() can create the directory. For example, for a/b.mp3, a file named a is
            // removed.
            file.parentFile!!.let {
                if (it.exists() && it.isFile) {
                    it.delete()
                }
                if (!it.exists()) {
                    it.mkdirs()
                }
            }

            // Copying the wrapped body drives ProgressResponseBody reads, which fire onProgress;
            // onComplete follows once the file is flushed and closed.
            val body = response.body ?: throw DownloadError("empty response body")
            file.sink().buffer().use { sink ->
                body.source().use { source ->
                    sink.writeAll(source)
                    sink.flush()
                }
            }
            listener?.onComplete(this)

        } catch (e: Exception) {
            // Any failure, including an error status or a null parent or body, ends in a single
            // onError.
            Timber.e(e, "[$this] download exception")
            listener?.onError(this, DownloadError(e))
        } finally {
            response?.close()
        }
    }

    /**
     * Appears in the rejection and exception log messages, and shows the cancel flag at the time
     * of logging.
     */
    override fun toString(): String {
        return "DownloadTask[url=$url, cancel=$cancel]"
    }


    inner class ProgressResponseBody(
        private val responseBody: ResponseBody,
    ) : ResponseBody() {

        /**
         * Cached so repeated source() calls share one buffered stream and one byte counter.
         */
        private var bufferedSource: BufferedSource? = null

        override fun contentType(): MediaType? {
            return responseBody.contentType()
        }

        override fun contentLength(): Long {
            // OkHttp gives -1 when the length is unknown, and onProgress then receives -1 as the
            // length.
            return responseBody.contentLength()
        }

        override fun source(): BufferedSource {
            if (bufferedSource == null) {
                bufferedSource =
                    source(responseBody.source()).buffer()
            }
            return bufferedSource!!
        }

        private fun source(source: Source): Source {
            return object : ForwardingSource(source) {
                /**
                 * A running total. For example, reads of 400, 400 and 200 bytes from a 1000-byte
                 * body report 400, 800 and 1000 against a length of 1000.
                 */
                var totalBytesRead = 0L

                override fun read(sink: Buffer, byteCount: Long): Long {
                    val read = super.read(sink, byteCount)
                    // The end of the body (-1) is not reported here: run() calls onComplete once
                    // the file is closed.
                    if (read != -1L) {
                        totalBytesRead += read
                        listener?.onProgress(this@DownloadTask, contentLength(), totalBytesRead)
                    }
                    return read
                }
            }
        }
    }
}
