/*
 * Static wrappers over android.util.Log that drop every message unless sDebug is true. The
 * one-argument overloads log under the fixed tag HXLOG. The others take the caller's tag, and the
 * three-argument e also passes an exception.
 */
package hx.infrastructure.util;

import android.util.Log;

/**
 * 日志调试工具
 */
@Deprecated
@SuppressWarnings("unused")
public class LogUtils {

    public static final String TAG = "HXLOG";

    /**
     * False by default, so nothing is logged until some code sets it to true; every call reads it
     * afresh.
     */
    public static boolean sDebug = false;

    public static void v(String message) {
        if (sDebug) {
            Log.v(TAG, message);
        }
    }

    public static void d(String message) {
        if (sDebug) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (sDebug) {
            Log.i(TAG, message);
        }
    }

    public static void w(String message) {
        if (sDebug) {
            Log.w(TAG, message);
        }
    }

    public static void e(String message) {
        if (sDebug) {
            Log.e(TAG, message);
        }
    }

    public static void v(String tag, String msg) {
        if(sDebug) Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if(sDebug) Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if(sDebug) Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if(sDebug) Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if(sDebug) Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Exception e) {
        if(sDebug) Log.e(tag, msg, e);
    }
}
