package com.pridenia.english.audio

import android.content.res.AssetFileDescriptor
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import timber.log.Timber

/**
 * A [MediaPlayer] that keeps its own state, so calls that are not valid in the current state
 * are skipped instead of throwing. Callbacks run on the main thread; a callback added with
 * disposable = true runs once and is then dropped.
 */
class AudioPlayer {

    enum class State { Idle, Initialized, Preparing, Prepared, Started, Paused, Stopped, Complete, Error, Released }

    private class Callback<T>(val disposable: Boolean, val block: T)

    var state = State.Idle
        private set

    private val player = MediaPlayer()
    private val handler = Handler(Looper.getMainLooper())

    private val preparedCallbacks = mutableListOf<Callback<AudioPlayer.() -> Unit>>()
    private val completionCallbacks = mutableListOf<Callback<AudioPlayer.() -> Unit>>()
    private val seekCallbacks = mutableListOf<Callback<AudioPlayer.() -> Unit>>()
    private val positionCallbacks = mutableListOf<(AudioPlayer, Int) -> Unit>()

    private val positionTicker = object : Runnable {
        override fun run() {
            if (state != State.Started) return
            val position = player.currentPosition
            positionCallbacks.toList().forEach { it(this@AudioPlayer, position) }
            handler.postDelayed(this, POSITION_INTERVAL)
        }
    }

    init {
        player.setOnPreparedListener {
            state = State.Prepared
            fire(preparedCallbacks)
        }
        player.setOnCompletionListener {
            handler.removeCallbacks(positionTicker)
            state = State.Complete
            fire(completionCallbacks)
        }
        player.setOnSeekCompleteListener { fire(seekCallbacks) }
        player.setOnErrorListener { _, what, extra ->
            Timber.e("AudioPlayer error: what=%d, extra=%d", what, extra)
            handler.removeCallbacks(positionTicker)
            state = State.Error
            true
        }
    }

    private fun fire(callbacks: MutableList<Callback<AudioPlayer.() -> Unit>>) {
        val current = callbacks.toList()
        callbacks.removeAll { it.disposable }
        current.forEach { it.block(this) }
    }

    private fun prepareForSource() {
        if (state != State.Idle) player.reset()
        state = State.Idle
    }

    fun setDataSource(path: String): AudioPlayer {
        prepareForSource()
        player.setDataSource(path)
        state = State.Initialized
        return this
    }

    fun setDataSource(afd: AssetFileDescriptor): AudioPlayer {
        prepareForSource()
        player.setDataSource(afd.fileDescriptor, afd.startOffset, afd.length)
        afd.close()
        state = State.Initialized
        return this
    }

    /**
     * Does nothing when the player is already preparing or prepared (e.g. preloaded).
     */
    fun prepareAsync(): AudioPlayer {
        if (state == State.Initialized || state == State.Stopped) {
            state = State.Preparing
            player.prepareAsync()
        }
        return this
    }

    /**
     * Runs [block] once the player is prepared; at once if it already is.
     */
    fun onPrepared(disposable: Boolean = false, block: AudioPlayer.() -> Unit): AudioPlayer {
        if (state == State.Prepared) {
            block()
            if (disposable) return this
        }
        preparedCallbacks += Callback(disposable, block)
        return this
    }

    fun onCompletion(disposable: Boolean = false, block: AudioPlayer.() -> Unit): AudioPlayer {
        completionCallbacks += Callback(disposable, block)
        return this
    }

    fun onSeek(disposable: Boolean = false, block: AudioPlayer.() -> Unit): AudioPlayer {
        seekCallbacks += Callback(disposable, block)
        return this
    }

    /**
     * Called about every [POSITION_INTERVAL] ms while playing, with the position in ms.
     */
    fun onPositionChanged(block: (AudioPlayer, Int) -> Unit): AudioPlayer {
        positionCallbacks += block
        return this
    }

    fun setVolume(volume: Float) {
        player.setVolume(volume, volume)
    }

    fun start() {
        if (state == State.Prepared || state == State.Paused || state == State.Complete || state == State.Started) {
            player.start()
            state = State.Started
            handler.removeCallbacks(positionTicker)
            handler.post(positionTicker)
        }
    }

    fun pause() {
        if (state == State.Started) {
            player.pause()
            state = State.Paused
            handler.removeCallbacks(positionTicker)
        }
    }

    fun stop() {
        if (state == State.Prepared || state == State.Started || state == State.Paused || state == State.Complete) {
            player.stop()
            state = State.Stopped
            handler.removeCallbacks(positionTicker)
        }
    }

    /**
     * @param position in ms
     */
    fun seek(position: Int) {
        if (state == State.Prepared || state == State.Started || state == State.Paused || state == State.Complete) {
            player.seekTo(position)
        }
    }

    fun reset() {
        if (state == State.Released) return
        handler.removeCallbacks(positionTicker)
        player.reset()
        state = State.Idle
    }

    fun release() {
        if (state == State.Released) return
        handler.removeCallbacks(positionTicker)
        player.release()
        state = State.Released
    }

    /**
     * Drops every callback.
     */
    fun clear() {
        handler.removeCallbacks(positionTicker)
        preparedCallbacks.clear()
        completionCallbacks.clear()
        seekCallbacks.clear()
        positionCallbacks.clear()
    }

    companion object {
        private const val POSITION_INTERVAL = 200L
    }
}
