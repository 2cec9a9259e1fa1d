package cn.mm.hkstp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.milatro.maps.manager.service.LocationService;

import org.altbeacon.beacon.service.BeaconService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of starting the app, with Robolectric standing in for the device: the server
 * setting (TestServer), the services to bind to (App), the launcher intent from the manifest,
 * and the main looper and clock left to run; each screen the app reaches is created and printed.
 * Start: mvn -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        run(20000);
    }

    /**
     * The application as the host brings it up: AltBeacon's BeaconService and the map's
     * LocationService are there to bind to, as on a device, before the app's own start runs.
     * robolectric.properties makes it every test's application.
     */
    public static class App extends ApplicationLoader {
        private final Map<String, Service> services = new HashMap<>();

        @Override
        public void onCreate() {
            bindable(BeaconService.class);
            bindable(LocationService.class);
            super.onCreate();
        }

        private void bindable(Class<? extends Service> type) {
            // onCreate without create(), which runs the main looper: work an earlier test's app left
            // there would bind before this binder is registered
            Service service = Robolectric.buildService(type).get();
            service.onCreate();
            services.put(type.getName(), service);
            shadowOf(this).setComponentNameAndServiceForBindService(
                    new ComponentName(this, type), service.onBind(new Intent(this, type)));
        }

        /** Runs the services the app started, as the device would: created once, then each start command. */
        public void startServices() {
            for (Intent intent; (intent = shadowOf(this).getNextStartedService()) != null; ) {
                Service service = services.get(intent.getComponent().getClassName());
                if (service == null) {
                    service = (Service) Robolectric.buildService((Class<? extends Service>) classOf(intent)).create().get();
                    services.put(intent.getComponent().getClassName(), service);
                }
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    /** Starts the launcher activity and follows the screens it opens for the given time. */
    public static List<Activity> run(long millis) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        List<Activity> screens = new ArrayList<>();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        for (long t = 0; t <= millis; t += 50) {
            if (intent != null) {
                screens.add(show(intent));
            }
            ((App) app).startServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            intent = shadowOf(app).getNextStartedActivity();
        }
        return screens;
    }

    private static Activity show(Intent intent) {
        Activity activity = Robolectric.buildActivity(
                ((Class<? extends Activity>) classOf(intent)), intent).setup().get();
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        System.out.println("SCREEN " + activity.getClass().getName() + texts);
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(" | ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
