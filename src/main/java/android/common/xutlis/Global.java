package android.common.xutlis;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context, set once at start, and a handler on the main thread.
 */
public class Global {
    private static Context sContext;
    private static Handler sUiHandler;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static synchronized Handler getUiHandler() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }
        return sUiHandler;
    }
}
