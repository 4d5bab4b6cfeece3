package com.pridenia.english.audio

import android.content.res.AssetFileDescriptor

/**
 * Hands out one-shot players, released when their sound ends. Preloaded urls get a player
 * prepared ahead, handed out by the next [obtain] of that url.
 */
class AudioPlayerManager {

    private val preloaded = mutableMapOf<String, AudioPlayer>()

    private fun AudioPlayer.releasedWhenDone() = onCompletion(true) { release() }

    fun obtain(afd: AssetFileDescriptor): AudioPlayer = AudioPlayer().setDataSource(afd).releasedWhenDone()

    fun obtain(url: String): AudioPlayer =
        (preloaded.remove(url) ?: AudioPlayer().setDataSource(url)).releasedWhenDone()

    fun preloadAudio(urls: List<String>) {
        urls.filter { it !in preloaded }.forEach {
            preloaded[it] = AudioPlayer().setDataSource(it).prepareAsync()
        }
    }

    fun clearPreloadAudioFiles() {
        preloaded.values.forEach { it.release() }
        preloaded.clear()
    }
}
