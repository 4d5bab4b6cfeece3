/*
 * Stand-in for the Aliyun player SDK's IPlayer (com.aliyun.player), which is not served: only the
 * members the app's video/VideoPlayerImpl calls. AliPlayerFactory plays through android.media.MediaPlayer.
 */
package com.aliyun.player;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

public interface IPlayer {
    int unknown = -1, idle = 0, initalized = 1, prepared = 2, started = 3, paused = 4, stopped = 5,
            completion = 6, error = 7;

    enum ScaleMode { SCALE_ASPECT_FIT, SCALE_ASPECT_FILL, SCALE_TO_FILL }

    enum SeekMode { Accurate, Inaccurate }

    interface OnStateChangedListener { void onStateChanged(int newState); }

    interface OnPreparedListener { void onPrepared(); }

    interface OnInfoListener { void onInfo(InfoBean info); }

    interface OnErrorListener { void onError(ErrorInfo info); }

    interface OnLoadingStatusListener {
        void onLoadingBegin();

        void onLoadingProgress(int percent, float netSpeed);

        void onLoadingEnd();
    }

    interface OnSeekCompleteListener { void onSeekComplete(); }

    void setOnStateChangedListener(OnStateChangedListener l);

    void setOnPreparedListener(OnPreparedListener l);

    void setOnInfoListener(OnInfoListener l);

    void setOnErrorListener(OnErrorListener l);

    void setOnLoadingStatusListener(OnLoadingStatusListener l);

    void setOnSeekCompleteListener(OnSeekCompleteListener l);

    void setScaleMode(ScaleMode mode);

    void setCacheConfig(CacheConfig config);

    void setDataSource(UrlSource source);

    void prepare();

    void start();

    void pause();

    void stop();

    void reset();

    void release();

    void redraw();

    void reload();

    void seekTo(long ms);

    void seekTo(long ms, SeekMode mode);

    long getDuration();

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder holder);

    void setVolume(float volume);

    float getVolume();
}
