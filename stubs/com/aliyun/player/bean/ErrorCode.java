/*
 * Stand-in for the Aliyun player SDK's ErrorCode (not served): the MediaPlayer error kinds.
 */
package com.aliyun.player.bean;

import android.media.MediaPlayer;

public enum ErrorCode {
    ERROR_UNKNOWN(MediaPlayer.MEDIA_ERROR_UNKNOWN), ERROR_SERVER_DIED(MediaPlayer.MEDIA_ERROR_SERVER_DIED);

    private final int value;

    ErrorCode(int value) { this.value = value; }

    public int getValue() { return value; }

    public static ErrorCode of(int what) {
        return what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? ERROR_SERVER_DIED : ERROR_UNKNOWN;
    }
}
