package android.common.utils;

import android.os.SystemClock;

public class CommonUtils {
    private static final long DOUBLE_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when the previous call came less than 500 ms ago. One time stamp is shared by every
     * caller and is updated on each call.
     */
    public static boolean isFastDoubleClick() {
        long time = SystemClock.uptimeMillis();
        boolean fast = lastClickTime != 0 && time - lastClickTime < DOUBLE_CLICK_INTERVAL;
        lastClickTime = time;
        return fast;
    }
}
