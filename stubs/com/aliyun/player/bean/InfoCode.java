/*
 * Stand-in for the Aliyun player SDK's InfoCode (not served): the info kinds the app reads.
 */
package com.aliyun.player.bean;

public enum InfoCode {
    Unknown(-1), LoopingStart(0), BufferedPosition(1), CurrentPosition(2), AutoPlayStart(3),
    LowMemory(4), AudioCodecNotSupport(5), AudioDecoderDeviceError(6), VideoCodecNotSupport(7),
    VideoDecoderDeviceError(8);

    private final int value;

    InfoCode(int value) { this.value = value; }

    public int getValue() { return value; }
}
