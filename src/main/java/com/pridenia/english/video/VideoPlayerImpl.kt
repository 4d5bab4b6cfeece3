/*
 * Wraps an AliPlayer as a VideoPlayer, passing every AliPlayer call not overridden here straight
 * to the delegate. The init block sets up caching and scaling, then registers exactly one listener
 * of each kind on the delegate. Those listeners record state, position and buffered position, then
 * forward each event to whichever Kotlin callback the setters last stored, so callbacks can be
 * swapped or cleared without re-registering anything. The getters answer from these recorded
 * values rather than asking the player, and reset clears them together with the delegate.
 */
package com.pridenia.english.video

import android.content.Context

import com.aliyun.player.AliPlayer
import com.aliyun.player.AliPlayerFactory
import com.aliyun.player.IPlayer
import com.aliyun.player.bean.InfoCode
import com.aliyun.player.nativeclass.CacheConfig
import com.aliyun.player.source.UrlSource

import kotlin.math.max

import timber.log.Timber

/**
 * The delegate defaults to a new player built from the given context.
 */
internal class VideoPlayerImpl(
    context: Context,
    private val delegate: AliPlayer = AliPlayerFactory.createAliPlayer(context)
) : VideoPlayer, AliPlayer by delegate {

    private var onPreparedListener: (() -> Unit)? = null
    private var onProgressUpdate: ((Long) -> Unit)? = null
    private var onErrorListener: ((Int, String) -> Unit)? = null
    private var onLoadingListener: VideoPlayer.LoadingListener? = null
    private var onStateChangedListener: ((Int) -> Unit)? = null
    private var onSeekCompleteListener: (() -> Unit) ? = null

    /**
     * Caller-supplied length that acts as a lower bound in getDuration while the player reports a
     * shorter or zero duration.
     */
    private var supposedDuration = 0L
    private var _currentPosition: Long = 0
    private var _bufferedPosition: Long = 0
    private var state: Int = VideoPlayer.unknown

    init {
        val cacheConfig = CacheConfig()
        cacheConfig.mEnable = true
        // Prefers the external cache directory and falls back to internal storage when it is
        // unavailable.
        cacheConfig.mDir = context.externalCacheDir?.absolutePath ?: context.cacheDir.absolutePath
        // The cache is capped at 300 MB and at one hour (3600 s) of media.
        cacheConfig.mMaxSizeMB = 300
        cacheConfig.mMaxDurationS = 60 * 60L

        delegate.setScaleMode(IPlayer.ScaleMode.SCALE_ASPECT_FIT)
        delegate.setCacheConfig(cacheConfig)
        delegate.setOnStateChangedListener { state ->
            this.state = state
            onStateChangedListener?.invoke(state)
        }

        delegate.setOnPreparedListener {
            onPreparedListener?.invoke()
        }

        delegate.setOnInfoListener { bean ->
            Timber.d("onInfo: ${bean.code}, ${bean.extraValue}, ${bean.extraMsg}")
            when (bean.code) {
                // Position is pushed by info events, so getCurrentPosition keeps the last reported
                // value until the next event arrives.
                InfoCode.CurrentPosition -> {
                    _currentPosition = bean.extraValue
                    onProgressUpdate?.invoke(bean.extraValue)
                }
                InfoCode.BufferedPosition -> {
                    _bufferedPosition = bean.extraValue
                }

                // These info codes reach the same callback as real errors, passing the info code's
                // value and message.
                InfoCode.LowMemory,
                InfoCode.AudioCodecNotSupport,
                InfoCode.AudioDecoderDeviceError,
                InfoCode.VideoCodecNotSupport,
                InfoCode.VideoDecoderDeviceError,
                InfoCode.Unknown
                -> onErrorListener?.invoke(bean.code.value, bean.extraMsg)

                else -> {
                    // nothing
                }
            }
        }

        delegate.setOnErrorListener { errorInfo ->
            onErrorListener?.invoke(errorInfo.code.value, errorInfo.msg ?: "")
        }

        delegate.setOnLoadingStatusListener(object : IPlayer.OnLoadingStatusListener {
            override fun onLoadingEnd() {
                onLoadingListener?.onEnd()
            }

            override fun onLoadingBegin() {
                onLoadingListener?.onBegin()
            }

            override fun onLoadingProgress(percent: Int, netSpeed: Float) {
                onLoadingListener?.onProgress(percent, netSpeed)
            }
        })

        delegate.setOnSeekCompleteListener {
            onSeekCompleteListener?.invoke()
        }
    }

    override fun setOnPrepared(l: (() -> Unit)?) {
        this.onPreparedListener = l
    }

    override fun setOnProgressUpdate(l: ((Long) -> Unit)?) {
        this.onProgressUpdate = l
    }

    override fun setOnError(l: ((Int, String) -> Unit)?) {
        this.onErrorListener = l
    }

    override fun setLoadingListener(l: VideoPlayer.LoadingListener?) {
        this.onLoadingListener = l
    }

    override fun setOnStateChangedListener(l: ((Int) -> Unit)?) {
        this.onStateChangedListener = l
    }

    override fun setOnSeekCompleteListener(l: (() -> Unit)?) {
        this.onSeekCompleteListener = l
    }

    override fun setDataSource(url: String) {
        val source = UrlSource()
        source.uri = url
        delegate.setDataSource(source)
    }

    override fun getState(): Int {
        return state
    }

    override fun getCurrentPosition(): Long {
        return _currentPosition
    }

    override fun getBufferedPosition(): Long {
        return _bufferedPosition
    }

    override fun getDuration(): Long {
        // With supposedDuration 90000 and a player duration of 0, this returns 90000. A negative
        // supposedDuration counts as 0.
        return max(max(0L, supposedDuration), delegate.duration)
    }

    override fun reset() {
        // Cached values are cleared first; later state events from the delegate can overwrite
        // state again.
        state = VideoPlayer.unknown
        supposedDuration = 0L
        _currentPosition = 0L
        _bufferedPosition = 0L
        delegate.reset()
    }

    override fun setSupposedDuration(supposedDuration: Long) {
        this.supposedDuration = supposedDuration
    }

    override fun pause() {
        Timber.d("pause")
        delegate.pause()
    }

    override fun seekTo(progress: Long) {
        // Accurate mode seeks to the exact position rather than to a nearby keyframe.
        delegate.seekTo(progress, IPlayer.SeekMode.Accurate)
    }
}
