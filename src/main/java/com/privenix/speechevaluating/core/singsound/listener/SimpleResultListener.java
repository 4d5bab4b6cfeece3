/*
 * No-op adapter for the engine's ResultListener in which every callback has an empty body, so a
 * subclass overrides only the events it needs, such as onResult or onEnd, and the rest are
 * ignored.
 */
package com.privenix.speechevaluating.core.singsound.listener;

import com.constraint.ResultBody;
import com.xs.impl.ResultListener;

import org.json.JSONObject;

public class SimpleResultListener implements ResultListener {
    @Override
    public void onReady() {

    }

    @Override
    public void onUpdateVolume(int volume) {

    }

    @Override
    public void onFrontVadTimeOut() {

    }

    @Override
    public void onRecordStop() {

    }

    @Override
    public void onBackVadTimeOut() {

    }

    @Override
    public void onBegin() {

    }

    @Override
    public void onEnd(ResultBody resultBody) {

    }

    @Override
    public void onRecordingBuffer(byte[] data, int len) {

    }

    @Override
    public void onResult(JSONObject json) {

    }

    @Override
    public void onRecordLengthOut() {

    }

    @Override
    public void onPlayCompeleted() {

    }
}
