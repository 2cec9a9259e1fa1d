package android.common.configuration;

import android.common.Guid;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;

/**
 * A persistent key/value store. A value may carry an expiry date, after which it reads as the
 * default. Every write reaches the disk before the setter returns (the caller may kill the
 * process right after).
 */
public class Configuration {
    private static final String EXPIRES_SUFFIX = "#expires";

    private final SharedPreferences preferences;

    private Configuration(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static Configuration createConfiguration(Context context, ConfigurationLifeCycle lifeCycle, Guid ownerId,
                                                    ConfigurationScope scope, Guid scopeId) {
        String name = "configuration_" + lifeCycle + "_" + ownerId + "_" + scope + "_" + scopeId;
        return new Configuration(context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public int getInt(String key, int defaultValue) {
        return getIntFromDb(key, defaultValue);
    }

    /**
     * Reads the stored value; def when it is missing or its expiry date has passed.
     */
    public synchronized int getIntFromDb(String key, int defaultValue) {
        if (!preferences.contains(key)) {
            return defaultValue;
        }
        long expires = preferences.getLong(key + EXPIRES_SUFFIX, 0L);
        if (expires != 0L && expires <= new Date().getTime()) {
            preferences.edit().remove(key).remove(key + EXPIRES_SUFFIX).commit();
            return defaultValue;
        }
        return preferences.getInt(key, defaultValue);
    }

    /**
     * Stores a value that never expires.
     */
    public synchronized void setInt(String key, int value) {
        preferences.edit().putInt(key, value).remove(key + EXPIRES_SUFFIX).commit();
    }

    /**
     * Stores a value that reads as the default from expiresAt on.
     */
    public synchronized void setInt(String key, int value, Date expiresAt) {
        preferences.edit().putInt(key, value).putLong(key + EXPIRES_SUFFIX, expiresAt.getTime()).commit();
    }
}
