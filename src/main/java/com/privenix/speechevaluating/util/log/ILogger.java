/*
 * Logging contract with tagged level methods and switches for output and stack detail. Its fields
 * are implicitly public static final and act as starting values: output and stack traces both
 * start off.
 */
package com.privenix.speechevaluating.util.log;

public interface ILogger {

    String defaultTag = "";
    boolean isShowLog = false;
    boolean isShowStackTrace = false;

    void showLog(boolean showLog);

    void showStackTrace(boolean showStackTrace);

    void debug(String logMessage);

    void debug(String tag, String logMessage);

    void info(String tag, String logMessage);

    void warning(String tag, String logMessage);

    void error(String logMessage);

    void error(String tag, String logMessage);

    void monitor(String logMessage);

    String getDefaultTag();

    boolean isMonitorMode();
}
