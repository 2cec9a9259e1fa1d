package com.socks.library;

/**
 * Stand-in for the KLog logging library (com.socks.library.KLog, not served by any registry
 * here). Only the member the app calls: init, which says through android.util.Log when logging
 * is switched on.
 */
public class KLog {
    public static void init(boolean isShowLog) {
        if (isShowLog) {
            android.util.Log.i("KLog", "logging on");
        }
    }
}
