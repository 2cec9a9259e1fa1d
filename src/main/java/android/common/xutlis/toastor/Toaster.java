package android.common.xutlis.toastor;

import android.common.xutlis.Global;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.Toast;

import java.util.Locale;

/**
 * Short toasts on the application context (Global.getContext()). Called on the main thread.
 */
public class Toaster {

    /**
     * The text is looked up in the locale the screens set (Locale.getDefault()), which the
     * application's own resources may not follow.
     */
    public static void toast(int resId) {
        Context context = Global.getContext();
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.getDefault());
        toast(context.createConfigurationContext(configuration).getString(resId));
    }

    public static void toast(String text) {
        Toast.makeText(Global.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
