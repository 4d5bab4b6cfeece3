/*
 * Stand-in for the Aliyun player engine (not served; a device renderer): an AliPlayer over
 * android.media.MediaPlayer. States, duration and position come from the host's player; the
 * position is reported as InfoCode.CurrentPosition every TICK_MS while it plays.
 */
package com.aliyun.player;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.aliyun.player.bean.ErrorCode;
import com.aliyun.player.bean.ErrorInfo;
import com.aliyun.player.bean.InfoBean;
import com.aliyun.player.bean.InfoCode;
import com.aliyun.player.nativeclass.CacheConfig;
import com.aliyun.player.source.UrlSource;

class MediaAliPlayer implements AliPlayer {
    static final long TICK_MS = 500;

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnStateChangedListener stateListener;
    private OnPreparedListener preparedListener;
    private OnInfoListener infoListener;
    private OnErrorListener errorListener;
    private OnLoadingStatusListener loadingListener;
    private OnSeekCompleteListener seekListener;
    private String uri;
    private int state = idle;
    private float volume = 1f;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            info(InfoCode.CurrentPosition, player.getCurrentPosition());
            handler.postDelayed(this, TICK_MS);
        }
    };

    MediaAliPlayer() {
        player.setOnPreparedListener(mp -> {
            setState(prepared);
            if (preparedListener != null) preparedListener.onPrepared();
        });
        player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            info(InfoCode.CurrentPosition, player.getDuration());
            setState(completion);
        });
        player.setOnSeekCompleteListener(mp -> {
            info(InfoCode.CurrentPosition, player.getCurrentPosition());
            if (seekListener != null) seekListener.onSeekComplete();
        });
        player.setOnBufferingUpdateListener((mp, percent) ->
                info(InfoCode.BufferedPosition, (long) player.getDuration() * percent / 100));
        player.setOnInfoListener((mp, what, extra) -> {
            if (loadingListener == null) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) loadingListener.onLoadingBegin();
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) loadingListener.onLoadingEnd();
            return false;
        });
        player.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(tick);
            setState(error);
            if (errorListener != null) errorListener.onError(new ErrorInfo(ErrorCode.of(what), "MediaPlayer error " + what + "/" + extra));
            return true;
        });
    }

    private void setState(int newState) {
        state = newState;
        if (stateListener != null) stateListener.onStateChanged(newState);
    }

    private void info(InfoCode code, long value) {
        if (infoListener != null) infoListener.onInfo(new InfoBean(code, value, null));
    }

    private void fail(Exception e) {
        setState(error);
        if (errorListener != null) errorListener.onError(new ErrorInfo(ErrorCode.ERROR_UNKNOWN, String.valueOf(e)));
    }

    @Override public void setOnStateChangedListener(OnStateChangedListener l) { stateListener = l; }
    @Override public void setOnPreparedListener(OnPreparedListener l) { preparedListener = l; }
    @Override public void setOnInfoListener(OnInfoListener l) { infoListener = l; }
    @Override public void setOnErrorListener(OnErrorListener l) { errorListener = l; }
    @Override public void setOnLoadingStatusListener(OnLoadingStatusListener l) { loadingListener = l; }
    @Override public void setOnSeekCompleteListener(OnSeekCompleteListener l) { seekListener = l; }
    /**
     * Scale mode is ignored in this stub, unlike AliPlayer, which applies it to how the video
     * fills the view.
     */
    @Override public void setScaleMode(ScaleMode mode) { }
    /**
     * Cache settings are ignored in this stub, unlike AliPlayer, which caches played media as the
     * config asks.
     */
    @Override public void setCacheConfig(CacheConfig config) { }

    @Override
    public void setDataSource(UrlSource source) {
        handler.removeCallbacks(tick);
        uri = source.getUri();
        player.reset();
        try {
            player.setDataSource(uri);
            setState(initalized);
        } catch (Exception e) {
            fail(e);
        }
    }

    @Override
    public void prepare() {
        try {
            player.prepareAsync();
        } catch (IllegalStateException e) {
            fail(e);
        }
    }

    @Override
    public void start() {
        if (state < prepared || state == stopped || state == error) return;
        player.start();
        setState(started);
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    @Override
    public void pause() {
        if (state != started) return;
        player.pause();
        handler.removeCallbacks(tick);
        setState(paused);
    }

    @Override
    public void stop() {
        handler.removeCallbacks(tick);
        if (state < prepared || state == error) return;
        player.stop();
        setState(stopped);
    }

    @Override
    public void reset() {
        handler.removeCallbacks(tick);
        player.reset();
        state = idle;
    }

    @Override
    public void release() {
        handler.removeCallbacks(tick);
        player.release();
        state = idle;
    }

    @Override public void redraw() { }

    @Override
    public void reload() {
        if (uri == null) return;
        UrlSource source = new UrlSource();
        source.setUri(uri);
        setDataSource(source);
        prepare();
    }

    @Override public void seekTo(long ms) { seekTo(ms, SeekMode.Inaccurate); }

    @Override
    public void seekTo(long ms, SeekMode mode) {
        if (state < prepared || state == stopped || state == error) return;
        // The seek mode is ignored here: MediaPlayer.seekTo(int) is used for both modes, while
        // AliPlayer seeks exactly to the position for Accurate.
        player.seekTo((int) ms);
    }

    @Override
    public long getDuration() {
        return state >= prepared && state != error ? player.getDuration() : 0;
    }

    @Override public void setSurface(Surface surface) { player.setSurface(surface); }
    @Override public void setDisplay(SurfaceHolder holder) { player.setDisplay(holder); }

    @Override
    public void setVolume(float volume) {
        this.volume = volume;
        player.setVolume(volume, volume);
    }

    @Override public float getVolume() { return volume; }
}
