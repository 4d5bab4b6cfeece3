/*
 * Every call is forwarded to one shared DefaultLogger, so any setting changed through one call
 * applies to all later logging.
 */
package com.privenix.speechevaluating.util

import com.privenix.speechevaluating.util.log.DefaultLogger
import com.privenix.speechevaluating.util.log.ILogger

/**
 *
 * 类说明：日志工具类
 *
 */
object LogUtils {

    /**
     * Kotlin's default lazy is synchronized, so the logger is built once, on first use.
     */
    private val iLogger: ILogger by lazy {
        DefaultLogger()
    }

    fun monitor(message: String?) {
        iLogger.monitor(message)
    }

    val isMonitorMode: Boolean
        get() = iLogger.isMonitorMode
    val defaultTag: String
        get() = iLogger.defaultTag

    /**
     * This also sets stack-trace output to the same value, so call showStackTrace afterwards if
     * the two should differ.
     */
    fun showLog(isShowLog: Boolean) {
        iLogger.showLog(isShowLog)
        showStackTrace(isShowLog)
    }

    fun showStackTrace(isShowStackTrace: Boolean) {
        iLogger.showStackTrace(isShowStackTrace)
    }

    fun debug(tag: String?, message: String?) {
        iLogger.debug(tag, message)
    }

    fun error(tag: String?, message: String?) {
        iLogger.error(tag, message)
    }

    fun warning(tag: String?, message: String?) {
        iLogger.warning(tag, message)
    }

    fun info(tag: String?, message: String?) {
        iLogger.info(tag, message)
    }

    fun debug(message: String?) {
        iLogger.debug(message)
    }

    fun error(message: String?) {
        iLogger.error(message)
    }
}
