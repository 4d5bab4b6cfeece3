/*
 * A video view that builds a VideoPlayer, gives it a Surface made from a TextureView it creates
 * when attached, and turns gestures from GestureControl into seeking, brightness, volume,
 * play/pause and decor toggling. Player events fan out to single-slot listeners (state, progress,
 * loading) and to DisposableCallback lists (prepared, started, paused, seek complete, error). A
 * horizontal drag only records a target, and onGestureEnd performs the seek. Detaching calls
 * onDestroy, which drops the surface, removes the TextureView, releases the player and clears both
 * caches.
 */
package com.pridenia.english.video

import android.app.Activity
import android.content.Context
import android.graphics.SurfaceTexture
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.Window
import android.view.WindowManager
import android.widget.RelativeLayout
import com.pridenia.english.common.DisposableCallback
import timber.log.Timber
import kotlin.math.max
import kotlin.math.min

class VideoPlayerView : RelativeLayout, GestureListener {

    /**
     * 是否支持音量控制
     */
    var enableVolumeControl = true

    private var _delegate: VideoPlayer? = null

    /**
     * Builds the player on first access and caches it in _delegate; onDestroy releases it and
     * clears the cache, so a reattached view builds a new one.
     */
    private val delegate: VideoPlayer
        get() = _delegate ?: VideoPlayerImpl(context).apply {
            // Every state change ends the loading indicator before it is forwarded. Only started
            // and paused also notify their callback lists; other states reach
            // onStateChangeListener alone.
            setOnStateChangedListener {
                onLoadingEnd?.invoke()
                onStateChangeListener?.invoke(it)
                when (it) {
                    VideoPlayer.started -> onStartedCallback.notifyCallback { cb -> cb() }
                    VideoPlayer.paused -> onPausedCallback.notifyCallback { cb -> cb() }
                }
            }
            setOnProgressUpdate {
                // A progress report equal to the previous one counts as a stall and signals
                // loading start, and a changed one signals loading end. Example: reports 5000 then
                // 5000 call onLoadingStart, and a following 5200 calls onLoadingEnd.
                if (progress == it) {
                    onLoadingStart?.invoke()
                } else {
                    onLoadingEnd?.invoke()
                }
                progress = it
                onProgressChangeListener?.invoke(it)
            }
            setOnPrepared {
                onPreparedCallback.notifyCallback { cb -> cb() }
            }
            setOnSeekCompleteListener {
                onSeekCompleteCallback.notifyCallback { cb -> cb() }
            }
            // Error listeners get both what and extra; onError registers them with disposable set
            // to false.
            setOnError { what, extra ->
                onErrorCallback.notifyCallback { cb -> cb(what, extra) }
            }
        }.also { _delegate = it }

    // Reading the volume here creates the player as soon as the view is built
    private var initVolume = delegate.getVolume()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The screen stays awake while this view is shown.
        keepScreenOn = true
    }

    /**
     * The Surface handed to the player; setting a new one hands it over and releases the old one.
     */
    private var surface: Surface? = null
        set(value) {
            // The player is given the new surface, or null, before the old one is released, so the
            // release happens only after the player has its replacement.
            delegate.setSurface(value)
            field?.release()
            field = value
        }

    private var _surfaceHolderView: TextureView? = null
        set(value) {
            // A non-null TextureView becomes the gesture target, and reading gestureControl here
            // creates it lazily; assigning null leaves gestureView unchanged.
            value?.let { gestureControl.gestureView = it }
            field = value
        }

    private val surfaceHolderView: TextureView
        get() {
            _surfaceHolderView?.let { return it }
            // The first read creates the TextureView from the application context, adds it filling
            // this layout, installs the texture listener and caches it; later reads return the
            // cached view.
            return TextureView(context.applicationContext).apply {
                addView(
                    this,
                    RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT
                    )
                )
                surfaceTextureListener = object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
                        // A size change wraps the same SurfaceTexture in a new Surface, and the
                        // surface setter releases the previous wrapper.
                        this@VideoPlayerView.surface = Surface(surface)
                        delegate.redraw()
                        Timber.i("surface 大小变化 -> [$width x $height]")
                    }

                    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                        this@VideoPlayerView.surface = null
                        Timber.i("surface 销毁")
                        // Returning true lets TextureView release the SurfaceTexture itself after
                        // the Surface wrapper has been cleared above.
                        return true
                    }

                    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
                        this@VideoPlayerView.surface = Surface(surface)
                        delegate.redraw()
                        Timber.i("surface 配置完成")
                    }

                    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
                    }

                }
            }.also {
                _surfaceHolderView = it
            }
        }

    private val gestureControl: GestureControl by lazy {
        GestureControl(context).apply {
            gestureListener = this@VideoPlayerView
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    var onBrightness: ((Float) -> Unit)? = null
    var onVolume: ((Float) -> Unit)? = null
    var onDecor: ((Boolean) -> Unit)? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The getter is read only for its side effect of creating and adding the TextureView on
        // attach.
        surfaceHolderView
    }

    override fun onDetachedFromWindow() {
        onDestroy()
        super.onDetachedFromWindow()
    }

    fun onDestroy() {
        // Clearing surface also calls delegate.setSurface(null) before the TextureView is removed
        // from the layout.
        _surfaceHolderView?.let {
            surface = null
            removeView(it)
        }
        // Clearing the caches makes the next attach build a new TextureView and player.
        _surfaceHolderView = null
        // The player is released through the cached delegate before the cache is cleared.
        release()
        _delegate = null
    }

    /**
     * 是否支持亮度控制
     */
    var enableBrightnessControl: Boolean = true

    private var initBrightness: Float = (context as? Activity).getActivityBrightness()
    var brightness: Float = initBrightness
        set(value) {
            // Brightness is clamped to [0, 1], and an unchanged value returns early without
            // touching the window or onBrightness. Reassigning window.attributes applies the
            // change; with a non-Activity context only the field and the callback update.
            val v = min(max(0F, value), 1F)
            if (field == v) return
            field = v
            val window: Window? = (context as? Activity)?.window
            val params: WindowManager.LayoutParams? = window?.attributes
            params?.screenBrightness = v
            window?.attributes = params
            onBrightness?.invoke(v)
        }

    private var changingBrightness = false
    private var changingVolume = false
    private var inSeek = false
    private var seekTo = 0L
    override fun onHorizontalDistance(downX: Float, nowX: Float) {
        val duration = delegate.getDuration()
        val position = delegate.getCurrentPosition()
        val state = delegate.getState()
        if (state == VideoPlayer.prepared || state == VideoPlayer.started || state == VideoPlayer.paused) {
            // Drag distance maps across the view's width to the full duration: width 1000,
            // duration 60000 and a 250 px drag right gives position + 15000, clamped to [0,
            // duration]. Outside states 2–4 the drag seeks nothing.
            seekTo = min(max(0L, (nowX - downX).toLong() * duration / width + position), duration)
            inSeek = true
        }
    }

    override fun onLeftVerticalDistance(downY: Float, nowY: Float) {
        if (!enableBrightnessControl) return
        // The first call of a gesture takes a snapshot of brightness, so each later call is
        // measured from the drag start and does not accumulate. Example: start 0.5, height 1000,
        // 200 px upward drag gives 0.7.
        if (!changingBrightness) {
            initBrightness = brightness
            changingBrightness = true
        }
        val distance = downY - nowY
        brightness = initBrightness + distance / height
    }

    override fun onRightVerticalDistance(downY: Float, nowY: Float) {
        if (!enableVolumeControl) return
        // Volume uses the same snapshot scheme. Example: start 0.6, height 800, 400 px downward
        // drag gives 0.6 − 0.5 = 0.1.
        if (!changingVolume) {
            initVolume = delegate.getVolume()
            changingVolume = true
        }
        val distance = downY - nowY
        var v = initVolume + distance / height
        v = min(max(0F, v), 1F)
        delegate.setVolume(v)
        onVolume?.invoke(v)
    }

    override fun onGestureEnd() {
        // Resetting these flags makes the next vertical drag take a fresh snapshot.
        changingBrightness = false
        changingVolume = false
        if (inSeek) {
            // A target at or past the end is pulled back one second: duration 60000 and seekTo
            // 60000 give 59000. With a duration under 1000 the result is negative and no seek is
            // issued.
            if (seekTo >= delegate.getDuration()) seekTo =
                delegate.getDuration() - 1000
            if (seekTo >= 0) {
                delegate.seekTo(seekTo)
                // A one-shot callback resumes playback; the player's own seek-complete listener stays.
                onSeekComplete { delegate.start() }
            }
            inSeek = false
        }
    }

    private var showDecor = false
    override fun onSingleTap() {
        Timber.i("onSingleTap: showDecor=$showDecor")
        showDecor(!showDecor)
    }

    override fun onDoubleTap() {
        // A double tap pauses when the state is started and calls start in every other state.
        isPlaying = !isPlaying
    }

    var isPlaying: Boolean
        get() = delegate.getState() == VideoPlayer.started
        set(value) {
            if (value) delegate.start() else delegate.pause()
        }

    val isCompleted: Boolean
        get() = delegate.getState() == VideoPlayer.completion

    fun showDecor(show: Boolean) {
        // The one-argument form always allows auto-hide.
        showDecor(show, true)
    }

    /**
     * 自动隐藏装饰时间
     */
    var autoHideDecor = 0L
        set(value) {
            // Negative delays become 0, which turns auto-hide off. A positive delay set while the
            // decor is shown schedules a hide right away.
            field = if (value < 0) 0 else value
            if (autoHideDecor > 0 && showDecor) mainHandler.postDelayed(
                hideDecorRunnable,
                autoHideDecor
            )
        }

    fun showDecor(show: Boolean, autoHide: Boolean) {
        showDecor = show
        onDecor?.invoke(show)
        // Any pending hide is cancelled first, so showing again restarts the timer, and hiding
        // leaves nothing scheduled.
        mainHandler.removeCallbacks(hideDecorRunnable)
        if (show && autoHide && autoHideDecor > 0) mainHandler.postDelayed(
            hideDecorRunnable,
            autoHideDecor
        )
    }

    /**
     * Runs on the main looper and hides the decor; since show is false, nothing is rescheduled.
     */
    private val hideDecorRunnable = Runnable {
        showDecor(false)
    }

    private var onStateChangeListener: ((Int) -> Unit)? = null

    /**
     * Single slot: a new listener replaces the previous one.
     */
    fun onStateChanged(l: (Int) -> Unit) {
        onStateChangeListener = l
    }

    private var onProgressChangeListener: ((Long) -> Unit)? = null

    fun onProgress(l: (Long) -> Unit) {
        onProgressChangeListener = l
    }

    private var onLoadingStart: (() -> Unit)? = null
    private var onLoadingEnd: (() -> Unit)? = null

    /**
     * Passing null, the default, clears the loading-start listener.
     */
    fun onLoadingStart(l: (() -> Unit)? = null) {
        onLoadingStart = l
    }

    fun onLoadingEnd(l: (() -> Unit)? = null) {
        onLoadingEnd = l
    }

    fun release() {
        delegate.release()
    }

    fun setDataSource(url: String) {
        delegate.setDataSource(url)
    }

    /**
     * The callback is registered only after delegate.prepare() has been called, as a prepared
     * listener using its default disposable flag.
     */
    fun prepare(l: (() -> Unit)? = null) {
        delegate.prepare()
        if (l != null) {
            onPrepared(l = l)
        }
    }

    private val onPreparedCallback = DisposableCallback.create<() -> Unit>()
    fun onPrepared(disposable: Boolean = true, l: () -> Unit) {
        onPreparedCallback.add(disposable, l)
    }

    fun start() {
        delegate.start()
        // Loading start fires at once; onLoadingEnd fires on the next state change or on a
        // progress report that differs from the last one.
        onLoadingStart?.invoke()
    }

    fun pause() {
        delegate.pause()
    }

    private val onStartedCallback = DisposableCallback.create<() -> Unit>()
    fun onStarted(disposable: Boolean = true, l: () -> Unit) {
        onStartedCallback.add(disposable, l)
    }

    private val onPausedCallback = DisposableCallback.create<() -> Unit>()
    fun onPaused(disposable: Boolean = true, l: () -> Unit) {
        onPausedCallback.add(disposable, l)
    }

    private val onSeekCompleteCallback = DisposableCallback.create<() -> Unit>()
    fun onSeekComplete(disposable: Boolean = true, l: () -> Unit) {
        onSeekCompleteCallback.add(disposable, l)
    }

    private fun _seek(position: Long, play: Boolean) {
        // With play set, playback resumes from a seek-complete callback rather than right after
        // seekTo.
        delegate.seekTo(position)
        if (play) {
            onSeekComplete {
                delegate.start()
            }
        }
    }

    fun seek(position: Long, play: Boolean) {
        // States numbered at or above prepared seek at once; earlier states defer the seek to a
        // prepared callback.
        if (delegate.getState() >= VideoPlayer.prepared) {
            _seek(position, play)
        } else {
            onPrepared {
                _seek(position, play)
            }
        }
        // Loading start is signalled whenever play is requested, even if the seek itself is
        // deferred.
        if (play) {
            onLoadingStart?.invoke()
        }
    }

    fun stop() {
        delegate.stop()
    }

    fun reset() {
        delegate.reset()
    }

    private val onErrorCallback = DisposableCallback.create<(Int, String) -> Unit>()
    fun onError(l: (Int, String) -> Unit) {
        // Unlike the other registration methods, error listeners are always added with disposable
        // set to false.
        onErrorCallback.add(false, l)
    }

    /**
     * Starts at -1 before any report and is used only to compare successive progress values.
     */
    private var progress = -1L
    val duration: Long
        get() = delegate.getDuration()
    val currentPosition: Long
        get() = delegate.getCurrentPosition()
    val state: Int
        get() = delegate.getState()
}
