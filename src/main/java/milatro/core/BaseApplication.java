/*
 * Application subclass that sets up process-wide state in onCreate: a static application context,
 * a Handler on the main looper and the app-level Configuration that stores the language
 * preference. The static helpers use these fields, so they only work after onCreate has run.
 */
package milatro.core;

import android.app.Application;
import android.common.Guid;
import android.common.Heart;
import android.common.configuration.Configuration;
import android.common.configuration.ConfigurationLifeCycle;
import android.common.configuration.ConfigurationScope;
import android.common.utils.SPConstant;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaseApplication extends Application {

    /**
     * Volatile so that threads other than the one that ran onCreate see the assigned instances.
     */
    public static volatile Configuration appConfiguration;
    public static volatile Handler appUIHandler;
    private static Context sContext;

    public static Context getAppContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        appUIHandler = new Handler(Looper.getMainLooper());
        // The package name is passed as the second argument to Heart.initialize, before the
        // configuration is created.
        Heart.initialize(getAppContext(), getAppContext().getPackageName());
        initConfigurations();
    }

    private void initConfigurations() {
        appConfiguration = Configuration.createConfiguration(
                this,
                ConfigurationLifeCycle.APP,
                Guid.empty,
                ConfigurationScope.GLOBAL,
                Guid.empty);
    }

    public static Handler getAppUIHandler() {
        return appUIHandler;
    }

    public static void runOnUIThread(Runnable task) {
        runOnUIThread(task, 0);
    }

    public static void runOnUIThread(Runnable task, long delay) {
        // A delay of 0 posts to the main queue at once; any other value is passed to postDelayed
        // in milliseconds.
        if (delay == 0) {
            appUIHandler.post(task);
        } else {
            appUIHandler.postDelayed(task, delay);
        }
    }

    public static void cancelRunOnUIThread(Runnable task) {
        // Removes only pending posts of this exact Runnable instance.
        appUIHandler.removeCallbacks(task);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public void setLanguageSettingPref(int options) {
        // The new value is read by BaseActivity.updateLocale only in an activity's onCreate, so
        // activities that are already open keep their current language.
        setLocaleConfiguration(options);
    }

    public int getLanguageSettingPref() {
        return getLocaleConfiguration();
    }

    protected void setLocaleConfiguration(int value) {
        appConfiguration.setInt(SPConstant.SETTING_LANGUAGE_SCHEMES, value);
    }

    protected int getLocaleConfiguration() {
        // Defaults to 0, which updateLocale maps to English.
        return appConfiguration.getInt(SPConstant.SETTING_LANGUAGE_SCHEMES, 0);
    }
}
