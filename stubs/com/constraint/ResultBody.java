// Stand-in for the SingSound SDK's com.constraint.ResultBody, which is not available.
package com.constraint;

/**
 * Stand-in for the SingSound SDK's end-of-session report (the SDK is not available): code 0 when
 * the session ended normally, else the error code and message.
 */
public class ResultBody {
    private final int code;
    private final String message;

    public ResultBody(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
