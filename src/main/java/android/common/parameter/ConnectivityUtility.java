package android.common.parameter;

import android.content.Context;

/**
 * Keeps the application context for connectivity checks; initialize runs at app start.
 */
public class ConnectivityUtility {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
