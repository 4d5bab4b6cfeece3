/*
 * Result error with type code 3. The three-argument form stores the error id, the error text and
 * the result text, uses the error text as the message and sets no cause; the two-argument form
 * leaves them at 0 and null.
 */
package com.privenix.speechevaluating.exception;

public class SpeechEvalResultException extends BaseSpeechEvalException {

    private int errorId;
    private String errorMsg;
    private String resultMsg;

    public SpeechEvalResultException(int errorId, String errorMsg, String resultMsg) {
        super(errorMsg, null);
        this.errorId = errorId;
        this.errorMsg = errorMsg;
        this.resultMsg = resultMsg;
    }

    public SpeechEvalResultException(String message, Throwable cause) {
        super(message, cause);
    }

    @Override
    public int getType() {
        return SPEECH_EVAL_RESULT_EXCEPTION;
    }
}
