package com.privenix.speechevaluating.interfaces;

import android.content.Context;

import com.privenix.speechevaluating.bean.EvaParams;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 评测处理引擎接口：每种评测引擎一个实现，由 SpeechEvaManager 按 Mode 创建
 */
public abstract class SimpleSpeechEvaProcessor {

    private OnSpeechEvaListener mOnSpeechEvaListener;

    public OnSpeechEvaListener getMOnSpeechEvaListener() {
        return mOnSpeechEvaListener;
    }

    public void setMOnSpeechEvaListener(OnSpeechEvaListener onSpeechEvaListener) {
        mOnSpeechEvaListener = onSpeechEvaListener;
    }

    public void setOnSpeechEvaListener(OnSpeechEvaListener onSpeechEvaListener) {
        setMOnSpeechEvaListener(onSpeechEvaListener);
    }

    public abstract void init(Context context, boolean debuggable);

    public abstract void start(EvaParams params);

    public abstract void stop();

    public abstract void cancel();

    public abstract void release();

    /**
     * Runs action once the engine is ready: at once if it is, else when it becomes ready.
     */
    public abstract void ensureRunOnReady(Function0<Unit> action);

    public abstract boolean isReady();
}
