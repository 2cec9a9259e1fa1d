package cn.mm.hkstp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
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
import org.altbeacon.beacon.service.MonitoringStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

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
     * The application as the host brings it up: the manifest's permissions granted at install, as a
     * device does for an app that targets SDK 22 or lower; AltBeacon's BeaconService and the map's
     * LocationService there to bind to, each by its component. BeaconService is created after the
     * app's start, as a device creates it on the first bind, with the parsers and scan settings the
     * start made; its binder is there before, for a bind in the start (a cached push list).
     * robolectric.properties makes it every test's application.
     */
    public static class App extends ApplicationLoader {
        private final Map<String, Service> services = new HashMap<>();

        @Override
        public void onCreate() {
            if (getApplicationInfo().targetSdkVersion < 23) {
                shadowOf(this).grantPermissions(shadowOf(getPackageManager())
                        .getInternalMutablePackageInfo(getPackageName()).requestedPermissions);
            }
            MonitoringStatus.getInstanceForApplication(this).clear(); // a new process: no region state of an earlier test
            ServiceController<BeaconService> beacons = Robolectric.buildService(BeaconService.class);
            bindable(beacons.get());
            super.onCreate();
            beacons.create();
            bindable(Robolectric.buildService(LocationService.class).create().get());
        }

        private void bindable(Service service) {
            services.put(service.getClass().getName(), service);
            Intent intent = new Intent(this, service.getClass());
            shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                    intent, intent.getComponent(), service.onBind(intent));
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
