/*
 * Package-private abstract base that gives every OnSpeechEvaListener callback it declares an empty
 * body. A subclass therefore overrides only what it needs, even though this class declares no
 * abstract methods.
 */
package com.privenix.speechevaluating.interfaces;

import com.privenix.speechevaluating.bean.CommonResult;
import com.privenix.speechevaluating.exception.BaseSpeechEvalException;

abstract class SimpleOnSpeechEvaListener implements OnSpeechEvaListener {

    @Override
    public void startPrepare() {

    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void onRecordStart() {

    }

    @Override
    public void onEvaStart() {

    }

    @Override
    public void onEvaSuccess(CommonResult commonResult, String evaFilePath, String msg) {

    }

    /**
     * This overload carries the raw result JSON where the other carries a parsed CommonResult;
     * override the one the caller invokes.
     */
    @Override
    public void onEvaSuccess(String resultJson, String evaFilePath) {

    }

    @Override
    public void onEvaFailed(BaseSpeechEvalException e) {

    }

    @Override
    public void onEvaCancelled() {

    }
}
