// Stand-in for the SingSound SDK's com.xs.impl.ResultListener, which is not available.
package com.xs.impl;

import com.constraint.ResultBody;

import org.json.JSONObject;

/**
 * Stand-in for the SingSound SDK's listener interface (the SDK is not available): the callbacks of
 * an evaluation session, called on the engine's thread.
 */
public interface ResultListener {
    void onReady();

    void onUpdateVolume(int volume);

    void onFrontVadTimeOut();

    void onRecordStop();

    void onBackVadTimeOut();

    void onBegin();

    void onEnd(ResultBody resultBody);

    void onRecordingBuffer(byte[] data, int len);

    void onResult(JSONObject json);

    void onRecordLengthOut();

    void onPlayCompeleted();
}
