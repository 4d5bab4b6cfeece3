/*
 * Unchecked base for speech-evaluation errors, with a message and an optional cause. Subclasses
 * report one of the protected category codes through getType.
 */
package com.privenix.speechevaluating.exception;

public abstract class BaseSpeechEvalException extends RuntimeException {

    protected final static int RECORDER_AUDIO_EXCEPTION = 1;
    protected final static int HANDLER_EXCEPTION = 2;
    protected final static int SPEECH_EVAL_RESULT_EXCEPTION = 3;

    public BaseSpeechEvalException(String message, Throwable cause) {
        super(message, cause);
    }

    abstract public int getType();
}
