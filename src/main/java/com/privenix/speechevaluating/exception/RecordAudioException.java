/*
 * Error whose getType reports RECORDER_AUDIO_EXCEPTION (1); its cause must be an Exception and not
 * just any Throwable.
 */
package com.privenix.speechevaluating.exception;

public class RecordAudioException extends BaseSpeechEvalException {
    public RecordAudioException(String message, Exception cause) {
        super(message, cause);
    }

    @Override
    public int getType() {
        return RECORDER_AUDIO_EXCEPTION;
    }
}
