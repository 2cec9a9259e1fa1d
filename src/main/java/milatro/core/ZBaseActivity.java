package milatro.core;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.Locale;

/**
 * Base of the plain screens: applies the stored language (0 English, else Traditional Chinese)
 * before the screen is created, as BaseActivity does.
 */
public class ZBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        updateLocale();
        super.onCreate(savedInstanceState);
    }

    private void updateLocale() {
        Locale newLocale;
        if (((BaseApplication) getApplication()).getLanguageSettingPref() == 0) {
            newLocale = Locale.ENGLISH;
        } else {
            newLocale = Locale.TRADITIONAL_CHINESE;
        }
        Locale.setDefault(newLocale);
        Configuration configuration = new Configuration();
        configuration.locale = newLocale;
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }
}
