/*
 * Logger built on android.util.Log that writes only while isShowLog is on; both switches start
 * from the interface defaults until showLog or showStackTrace changes them. Each message gets a
 * bracketed suffix from getExtInfo. The suffix holds the caller's thread, file, class, method and
 * line when stack traces are on. An empty or missing tag falls back to getDefaultTag().
 */
package com.privenix.speechevaluating.util.log;

import android.text.TextUtils;
import android.util.Log;

public class DefaultLogger implements ILogger {

    /**
     * Per-instance copies of the interface constants, so the setters change only this logger.
     */
    private boolean isShowLog = ILogger.isShowLog;
    private boolean isShowStackTrace = ILogger.isShowStackTrace;

    @Override
    public void showLog(boolean isShowLog) {
        this.isShowLog = isShowLog;
    }

    @Override
    public void showStackTrace(boolean isShowStackTrace) {
        this.isShowStackTrace = isShowStackTrace;
    }

    @Override
    public void debug(String message) {
        // Logs here rather than through debug(tag, message), so index 3 is still the caller's
        // frame. defaultTag is empty, so the tag is getDefaultTag(), "SpeechLog".
        if (isShowLog) {
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.d(getDefaultTag(), message + getExtInfo(elm));
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (isShowLog) {
            // Index 3 is taken as the caller's frame, so this must be called directly (LogUtils
            // counts as direct). Each extra wrapper shifts the reported frame by one.
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.d(TextUtils.isEmpty(tag) ? getDefaultTag() : tag, message + getExtInfo(elm));
        }
    }

    @Override
    public void info(String tag, String message) {
        if (isShowLog) {
            // On Android, frame 0 is VMStack.getThreadStackTrace, 1 is Thread.getStackTrace, 2 is
            // this method and 3 is its caller.
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.i(TextUtils.isEmpty(tag) ? getDefaultTag() : tag, message + getExtInfo(elm));
        }
    }

    @Override
    public void warning(String tag, String message) {
        if (isShowLog) {
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.w(TextUtils.isEmpty(tag) ? getDefaultTag() : tag, message + getExtInfo(elm));
        }
    }

    @Override
    public void error(String message) {
        if (isShowLog) {
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.e(getDefaultTag(), message + getExtInfo(elm));
        }
    }

    @Override
    public void error(String tag, String message) {
        if (isShowLog) {
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.e(TextUtils.isEmpty(tag) ? getDefaultTag() : tag, message + getExtInfo(elm));
        }
    }

    @Override
    public void monitor(String message) {
        // isMonitorMode returns false here, so nothing is logged unless a subclass overrides it;
        // the tag is ILogger.defaultTag with "::monitor" appended, not getDefaultTag().
        if (isShowLog && isMonitorMode()) {
            StackTraceElement elm = Thread.currentThread().getStackTrace()[3];
            Log.d(ILogger.defaultTag + "::monitor", message + getExtInfo(elm));
        }
    }

    private String getExtInfo(StackTraceElement ste) {
        // With stack traces off the result is "[ ] ". With them on it reads like "[ThreadId=2 &
        // ThreadName=main & FileName=A.java & ClassName=p.A & MethodName=run & LineNumber=42 ] ".
        StringBuilder sb = new StringBuilder("[");

        if (isShowStackTrace) {
            String threadName = Thread.currentThread().getName();
            // The file name can be null, which appends as "null", and the line number is negative
            // when it is unknown.
            String fileName = ste.getFileName();
            String className = ste.getClassName();
            String methodName = ste.getMethodName();
            long threadId = Thread.currentThread().getId();
            int lineNumber = ste.getLineNumber();

            sb
                    .append("ThreadId=")
                    .append(threadId).append(" & ")
                    .append("ThreadName=")
                    .append(threadName).append(" & ")
                    .append("FileName=")
                    .append(fileName).append(" & ")
                    .append("ClassName=")
                    .append(className).append(" & ")
                    .append("MethodName=")
                    .append(methodName).append(" & ")
                    .append("LineNumber=")
                    .append(lineNumber);
        }

        return sb.append(" ] ").toString();
    }

    @Override
    public String getDefaultTag() {
        return "SpeechLog";
    }

    @Override
    public boolean isMonitorMode() {
        return false;
    }
}
