/*
 * Runs actions on the main thread through one Handler bound to the main Looper. On the main thread
 * an action runs at once and its exceptions reach the caller; from another thread it is posted
 * instead.
 */
package com.privenix.speechevaluating.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Run 方法的辅助类，防止出现意外的异常
 */
public class UIThreadUtil {

    public static void ensureRunOnMainThread(final OnMainAction action) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            sHandler.post(() -> {
                try {
                    action.action();
                } catch (Exception e) {
                    // exceptions from actions posted to the main thread are swallowed
                }
            });
        } else {
            action.action();
        }
    }

    /**
     * Always posts, even on the main thread, and does not catch exceptions the action throws.
     */
    public static void ensureRunOnMainThreadDelay(final OnMainAction action, long delay) {
        sHandler.postDelayed(action::action, delay);
    }

    public interface OnMainAction {
        void action();
    }

    private static Handler sHandler = new Handler(Looper.getMainLooper());
}
