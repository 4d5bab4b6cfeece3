package com.pridenia.english.download

/**
 * The failure a DownloadTask reports to its Listener.
 */
class DownloadError : Exception {
    constructor(message: String) : super(message)
    constructor(cause: Throwable) : super(cause)
}
