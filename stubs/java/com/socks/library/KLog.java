package com.socks.library;

/**
 * Stand-in for the KLog logging library (com.socks.library.KLog, not served by any registry
 * here). Only the member the app calls: init switches its logging on or off; while on, init
 * says so through android.util.Log.
 */
public class KLog {
    private static final String TAG = "KLog";
    private static boolean sShowLog;

    public static void init(boolean isShowLog) {
        sShowLog = isShowLog;
        if (sShowLog) {
            android.util.Log.i(TAG, "logging on");
        }
    }
}
