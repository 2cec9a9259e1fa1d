/*
 * Converts between dp and pixels with the display density of the given context's resources.
 */
package android.common.utils;

import android.content.Context;

/**
 * dp/px conversion with the density of the given context.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds the result: 3 dp at density 1.5 is 4.5, and 4.5 + 0.5
        // gives 5.
        return (int) (dp * density + 0.5f);
    }

    public static int px2dp(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5f);
    }
}
