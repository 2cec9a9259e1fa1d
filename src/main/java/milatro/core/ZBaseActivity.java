package milatro.core;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the plain screens: applies the stored language (0 English, else Traditional Chinese)
 * before the screen is created, as BaseActivity does.
 */
public class ZBaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BaseActivity.updateLocale(this);
        super.onCreate(savedInstanceState);
    }
}
