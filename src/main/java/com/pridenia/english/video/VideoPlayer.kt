/*
 * Defines the contract a video player must meet: data source, preparation and transport controls,
 * surface binding, and optional callbacks. Every listener setter accepts null, and playback state
 * is reported as one of the companion's integer codes.
 */
package com.pridenia.english.video

import android.view.Surface
import android.view.SurfaceHolder
import com.pridenia.english.ext.AutoRelease

interface VideoPlayer : AutoRelease {
  /**
   * 要播放的视频地址
   */
  fun setDataSource(url: String)

  /**
   * 暂停
   */
  fun pause()

  /**
   * 调至某个进度
   */
  fun seekTo(progress: Long)

  fun setSupposedDuration(supposedDuration: Long)
  fun getDuration(): Long

  /**
   * 准备完成
   */
  fun setOnPrepared(fn: (() -> Unit)?)
  fun getCurrentPosition(): Long
  fun prepare()
  fun start()
  fun stop()
  fun reset()
  fun redraw()
  fun reload()
  fun setOnSeekCompleteListener(fn: (() -> Unit)?)

  fun setSurface(surface: Surface?)
  fun setDisplay(holder: SurfaceHolder)

  fun setOnProgressUpdate(block: ((updateTime: Long) -> Unit)?)
  fun setOnError(block: ((what: Int, msg: String) -> Unit)?)
  fun setLoadingListener(listener: LoadingListener?)
  fun setOnStateChangedListener(listener: ((state: Int) -> Unit)?)

  /**
   * 已缓冲到的位置
   */
  fun getBufferedPosition(): Long

  fun setVolume(volume: Float)

  fun getVolume(): Float
  /**
   * Returns one of the companion codes, from unknown (-1) to error (7).
   */
  fun getState(): Int

  interface LoadingListener {
    fun onBegin()

    fun onProgress(bufferedPos: Int, progress: Float)

    fun onEnd()
  }

  /**
   * The state codes shared by getState and the state-changed listener.
   */
  companion object {
    const val unknown = -1
    const val idle = 0
    const val initialized = 1
    const val prepared = 2
    const val started = 3
    const val paused = 4
    const val stopped = 5
    const val completion = 6
    const val error = 7
  }
}
