package android.common.parameter;

import android.content.Context;

/**
 * initialize runs at app start; nothing in the app asks this class anything afterwards, so it
 * keeps nothing.
 */
public class ConnectivityUtility {

    public static void initialize(Context context) {
    }
}
