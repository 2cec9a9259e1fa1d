/*
 * Returns an id for the device. It uses the system ANDROID_ID when one is present, and otherwise a
 * random id that is created once and kept in private preferences, so later calls return the same
 * value.
 */
package android.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUtility {
    private static final String PREFS = "device_utility";
    private static final String KEY_DEVICE_ID = "device_id";

    /**
     * The device's ANDROID_ID; where none is available, a random id kept in the app's preferences.
     * Never null or empty.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The class lock makes first calls that race each other agree: only one of them creates
        // and stores the fallback id, and the others read it back.
        synchronized (DeviceUtility.class) {
            SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                // A random UUID without its four hyphens gives 32 hex characters.
                id = UUID.randomUUID().toString().replace("-", "");
                // commit writes synchronously, so the id is on disk before it is returned.
                prefs.edit().putString(KEY_DEVICE_ID, id).commit();
            }
            return id;
        }
    }
}
