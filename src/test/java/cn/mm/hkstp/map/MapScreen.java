package cn.mm.hkstp.map;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.common.utils.CommonUtils;
import android.os.Looper;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import cn.mm.hkstp.Launcher;
import cn.mm.hkstp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/** Test helper: the map screen opened as its callers open it, its main looper run task by task. */
final class MapScreen {

    private MapScreen() {
    }

    /** Opens IndoorMapActivity with the intent its callers use and waits until the map shows its first floor. */
    static ActivityController<IndoorMapActivity> open(Intent intent) {
        // the clock restarts with each test, a device's never goes back: no click counts as a double click of a past test's
        setStatic(CommonUtils.class, "lastClickTime", 0L);
        // setup() less its last step: visible() idles the looper, which would let the map's
        // binding connect before the service's start command has run
        ActivityController<IndoorMapActivity> map = Robolectric.buildActivity(IndoorMapActivity.class, intent)
                .create().start().postCreate(null).resume();
        TextView subtitle = (TextView) map.get().findViewById(R.id.tb_sub_title);
        for (int i = 0; i < 300 && subtitle.getText().length() == 0; i++) {
            run(20);
        }
        run(1500);
        return map.visible();
    }

    static ActivityController<IndoorMapActivity> open() {
        return open(new Intent(RuntimeEnvironment.getApplication(), IndoorMapActivity.class));
    }

    /**
     * Runs the main looper's due tasks one at a time for the given time, the services the app
     * started getting their start command after each, as on a device, where a start comes before
     * the binding that follows it.
     */
    static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            startServices();
            while (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                startServices();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (System.currentTimeMillis() < end);
    }

    private static void startServices() {
        ((Launcher.App) RuntimeEnvironment.getApplication()).startServices();
    }

    /** A field of the object, read as the screen left it. */
    static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
