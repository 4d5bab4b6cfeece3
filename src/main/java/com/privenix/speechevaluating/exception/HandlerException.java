package com.privenix.speechevaluating.exception;

public class HandlerException extends BaseSpeechEvalException {
    public HandlerException(String message) {
        super(message, null);
    }

    public HandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getType() {
        return HANDLER_EXCEPTION;
    }
}
