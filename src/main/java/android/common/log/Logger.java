/*
 * Thin wrappers over android.util.Log at info and error level; info output is dropped when
 * BuildVars.DEBUG_VERSION is false.
 */
package android.common.log;

import android.common.utils.BuildVars;
import android.util.Log;

/**
 * Logs through android.util.Log; info lines only in a debug version.
 */
public class Logger {

    public static void info(String tag, String message) {
        if (BuildVars.DEBUG_VERSION) {
            // String.valueOf turns a null message into the text null before it reaches Log.
            Log.i(tag, String.valueOf(message));
        }
    }

    public static void error(String tag, String message) {
        // Error lines print in every build.
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }
}
