package com.privenix.speechevaluating.interfaces;

import com.privenix.speechevaluating.bean.CommonResult;
import com.privenix.speechevaluating.exception.BaseSpeechEvalException;

/**
 * 评测过程回调，均在主线程回调
 */
public interface OnSpeechEvaListener {
    void startPrepare();

    void onPrepared();

    void onRecordStart();

    void onEvaStart();

    /**
     * The parsed result, or null with the parse error text in msg ("OK" on success).
     */
    void onEvaSuccess(CommonResult result, String evaFilePath, String msg);

    /**
     * The engine's raw result JSON, before parsing.
     */
    void onEvaSuccess(String resultJson, String evaFilePath);

    void onEvaFailed(BaseSpeechEvalException e);

    void onEvaCancelled();
}
