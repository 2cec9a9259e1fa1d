package android.common;

import android.content.Context;

/**
 * Bootstrap of the common library: keeps the application context and sets up the app storage.
 */
public final class Heart {
    private static Context sAppContext;

    private Heart() {
    }

    public static void initialize(Context appContext, String appName) {
        sAppContext = appContext;
        Storage.initialize(sAppContext, appName);
    }

    public static Context getAppContext() {
        return sAppContext;
    }
}
