/*
 * Switches language from the first home, then checks after a simulated restart that strings, the
 * home title and its typeface are Chinese. It then books a visit four days ahead and switches back
 * from the second home, checking the booking date's wording and typeface in each language.
 * restart() runs the restart that the button scheduled while a security manager turns System.exit
 * into an exception, then checks that the process was killed and that the splash was started.
 * Language preference 1 follows the switch to Chinese, and 0 the switch back.
 */
package cn.mm.hkstp.hkstp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.common.DeviceUtility;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import java.security.Permission;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import cn.mm.hkstp.ApplicationLoader;
import cn.mm.hkstp.Calls;
import cn.mm.hkstp.Launcher;
import cn.mm.hkstp.R;

import milatro.core.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/** B2: the language button of either home stores the choice and restarts the app in that language. */
@RunWith(RobolectricTestRunner.class)
public class LanguageSwitchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void eitherHomeSwitchesToChineseAndBack() throws Exception {
        // first home, English: the button stores Traditional Chinese at once and restarts at the splash
        Activity first = Robolectric.buildActivity(HkstpFirstHomeActivity.class).setup().get();
        // The preference is stored at the tap itself, before any restart runs.
        Calls.tap(first.findViewById(R.id.iv_first_home_switch_lan));
        assertEquals(1, ((BaseApplication) app).getLanguageSettingPref());
        restart();
        // Screens started within 6000 ms, splash first and the home last; the splash's string
        // confirms the resources now resolve in Chinese.
        List<Activity> screens = Launcher.run(6000);
        assertEquals("網絡不可用，請稍後再試", screens.get(0).getString(R.string.network_disable));
        first = screens.get(screens.size() - 1);
        TextView title = (TextView) first.findViewById(R.id.tv_home_first_title);
        assertEquals("參觀科學園", title.getText().toString());
        assertEquals(ApplicationLoader.getZhTypeface(app), title.getTypeface());

        // second home, Chinese: month and day of the next booking; its button switches back to English
        Date day = Calls.day(4);
        // Booked through the app's call for this device, so the second home finds the booking when
        // it loads.
        Calls.book(DeviceUtility.getDeviceId(app), day);
        Activity second = Robolectric.buildActivity(HkstpSecondHomeActivity.class).setup().get();
        // The date is filled asynchronously once the booking call answers.
        TextView date = waitForText(second, R.id.tv_booking_date);
        assertEquals(month(day, "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "十一月", "十二月")
                + " " + dayOfMonth(day) + "日", date.getText().toString());
        assertEquals(ApplicationLoader.getZhTypeface(app), date.getTypeface());
        Calls.tap(second.findViewById(R.id.iv_second_home_switch_lan));
        assertEquals(0, ((BaseApplication) app).getLanguageSettingPref());
        restart();
        screens = Launcher.run(6000);
        second = screens.get(screens.size() - 1);
        // After the restart the app lands on the second home, because a booking exists.
        assertEquals(HkstpSecondHomeActivity.class, second.getClass());
        date = waitForText(second, R.id.tv_booking_date);
        assertEquals(month(day, "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec")
                + " " + dayOfMonth(day), date.getText().toString());
        assertEquals(ApplicationLoader.getEnBoldTypeface(app), date.getTypeface());
    }

    /**
     * Lets the restart the button scheduled run. It starts the splash in a cleared task, then ends
     * the process: Robolectric records killProcess, and the host turns System.exit into an exception
     * (on a device the process is gone at that point; nothing after it runs either way).
     */
    private void restart() {
        // Allows every permission check except exit, which it turns into an exception carrying the
        // status.
        SecurityManager host = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        // Clears earlier starts so that the next started activity can only come from the restart.
        shadowOf(app).clearNextStartedActivities();
        System.setSecurityManager(host);
        try {
            // One second of looper time runs the scheduled restart; reaching fail means exit was
            // never called.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            fail("the process did not end");
        } catch (SecurityException e) {
            // Only a normal exit, status 0, is accepted.
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removed in finally so that later code in the JVM exits normally again.
            System.setSecurityManager(null);
        }
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(HkstpSplashActivity.class.getName(), intent.getComponent().getClassName());
        // The flags must be exactly these two, so the splash starts in a new, cleared task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, intent.getFlags());
    }

    private static TextView waitForText(Activity activity, int id) {
        TextView view = (TextView) activity.findViewById(id);
        // Polls through Calls.until until the view shows any text.
        Calls.until(() -> view.getText().length() > 0);
        return view;
    }

    private static String month(Date day, String... months) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        // Calendar.MONTH counts from 0, so January picks months[0]; the date is read in the
        // default zone.
        return months[c.get(Calendar.MONTH)];
    }

    private static int dayOfMonth(Date day) {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        // Day of the month, 1-based, in the default zone, matching the booking date the screen
        // shows.
        return c.get(Calendar.DAY_OF_MONTH);
    }
}
