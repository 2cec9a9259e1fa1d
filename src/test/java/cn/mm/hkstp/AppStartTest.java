package cn.mm.hkstp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.common.DeviceUtility;
import android.common.db.DbManager;
import android.common.db.DbManagerImpl;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import cn.mm.hkstp.hkstp.HkstpFirstHomeActivity;
import cn.mm.hkstp.hkstp.HkstpSecondHomeActivity;
import cn.mm.hkstp.hkstp.HkstpSplashActivity;
import cn.mm.hkstp.hkstp.entity.LocalConfirmBooking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** B1: the start from the launcher, to the first or the second home. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void aDeviceWithoutBookingReachesTheFirstHome() throws Exception {
        List<Activity> screens = Launcher.run(6000);
        assertEquals(HkstpSplashActivity.class, screens.get(0).getClass());
        assertEquals(HkstpFirstHomeActivity.class, screens.get(screens.size() - 1).getClass());
        // the push list became beacon regions, grouped by event type
        assertTrue(ApplicationLoader.pushEntityHashMap.keySet().containsAll(java.util.Arrays.asList("door", "promotion", "event")));
    }

    @Test
    public void aBookedDeviceReachesTheSecondHome() throws Exception {
        Calls.book(DeviceUtility.getDeviceId(RuntimeEnvironment.getApplication()), Calls.day(1));
        // the app starts again, now with a booking: it copies the last one into the local rows
        RuntimeEnvironment.getApplication().onCreate();
        List<Activity> screens = Launcher.run(6000);
        assertEquals(HkstpSecondHomeActivity.class, screens.get(screens.size() - 1).getClass());
        DbManager db = DbManagerImpl.getInstance(new DbManager.DaoConfig().setAllowTransaction(true));
        assertEquals("+852 9123 4567", db.findFirst(LocalConfirmInfo.class).getMobile());
        assertEquals("Ann", db.findFirst(LocalConfirmBooking.class).getFirstName());
    }

    /**
     * The splash opens one home: not a second one when the answer comes while it waits after its
     * animation, and none once the user left it.
     */
    @Test
    public void theSplashOpensOneHomeAndNoneOnceLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // each answer waits in the app's queue until the animation has ended (here, at once)
        Calls.requests().stop();
        Robolectric.buildActivity(HkstpSplashActivity.class).setup();
        Calls.requests().start();
        Calls.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(HkstpFirstHomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());

        Calls.requests().stop();
        Calls.leave(Robolectric.buildActivity(HkstpSplashActivity.class).setup());
        Calls.idle(200);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aServerThatIsDownToastsAndLeadsToTheFirstHome() throws Exception {
        TestServer.stop();
        try {
            List<Activity> screens = Launcher.run(6000);
            assertEquals(HkstpFirstHomeActivity.class, screens.get(screens.size() - 1).getClass());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_disable), ShadowToast.getTextOfLatestToast());
        } finally {
            TestServer.start();
        }
    }
}
