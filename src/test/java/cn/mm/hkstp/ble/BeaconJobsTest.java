/*
 * Drives the app's beacon features end to end under Robolectric. The helpers build an
 * advertisement from a region's ids, hand it to every BLE scan callback the shadow adapter holds,
 * and advance the main looper so AltBeacon's scan cycles report region entries and exits to the
 * app. Each test books a slot, sets whether the app is in front (dialog) or behind (notification),
 * walks regions in and out, and checks dialogs, notifications, started activities and unlock
 * broadcasts. Daily and gap limits are passed by ageing stored long values rather than moving the
 * clock. book() replaces the default time zone, and the after-hook restores it.
 */
package cn.mm.hkstp.ble;

import static cn.mm.hkstp.Calls.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.common.DeviceUtility;
import android.common.Guid;
import android.common.configuration.ConfigurationLifeCycle;
import android.common.configuration.ConfigurationScope;
import android.common.http.HttpEngine;
import android.common.http.config.HttpFactory;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ImageView;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import cn.mm.hkstp.ApplicationLoader;
import cn.mm.hkstp.Calls;
import cn.mm.hkstp.Launcher;
import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.HkstpFavorableActivity;
import cn.mm.hkstp.hkstp.HkstpSecondHomeActivity;
import cn.mm.hkstp.hkstp.QWebViewActivity;
import cn.mm.hkstp.map.IndoorMapActivity;
import cn.mm.hkstp.map.entity.PushEntity;
import cn.mm.hkstp.map.invokeitem.PreferentialPushItem;

import com.android.volley.Cache;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Beacon jobs N1-N6: beacons sighted as the radio hands them to the scan AltBeacon runs, region
 * enters and exits as AltBeacon then reports them to the app, the app's prompts and screens,
 * against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class BeaconJobsTest {
    /**
     * unlocks() keeps only broadcasts with this action, so its size counts the unlock requests the
     * app has sent.
     */
    private static final String UNLOCK = "cn.mm.bluetooth.le.UNLOCK";
    /**
     * The long literal keeps products such as 24 * 60 * MINUTE in long arithmetic.
     */
    private static final long MINUTE = 60 * 1000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is built, before book() replaces the default zone, so
     * restoreZone can put it back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    /** Bluetooth on, the push list loaded and its regions monitored: AltBeacon's scan runs (from its next cycle). */
    @Before
    public void scanning() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Advances the main looper 100 ms at a time, for up to 200 rounds, until AltBeacon has
        // registered a scan callback; sight() can deliver advertisements only once one exists.
        for (int i = 0; i < 200 && scans().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Calls.idle(20);
        }
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void n1DoorPromptsOnceADayWhenTheBookingStartsWithinFiveMinutes() {
        Region door = region("door");
        inFront(true);
        enter(door);
        // With no booking, entering the door shows nothing; this zero is the baseline for the
        // once-a-day count below.
        assertEquals("no booking, no prompt", 0, ShadowDialog.getShownDialogs().size());
        exit();

        // A start two minutes ahead falls inside the five-minute window, so the next entry
        // prompts.
        book(2 * MINUTE);
        enter(door);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.tv_navigation_ok).performClick();
        // Confirming the dialog opens the questionnaire page locked, with a door URI that carries
        // this device's token.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(QWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("lock", false));
        assertTrue(page.getStringExtra("uri").contains("door/en-hk?deviceToken=" + DeviceUtility.getDeviceId(app)));

        exit();
        // A fresh entry on the same day, after leaving, adds no second dialog.
        enter(door);
        assertEquals("once a day", 1, ShadowDialog.getShownDialogs().size());
        exit();

        // Ages every stored timestamp by a full day so the daily limit has passed; with the app
        // behind, the prompt arrives as notification 1000 instead.
        later(24 * 60 * MINUTE);
        inFront(false);
        enter(door);
        Notification n = shadowOf(notifications()).getNotification(1000);
        assertEquals("Lobby entrance", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(QWebViewActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void n2PromotionShowsTwiceADayThirtyMinutesApartAndLeavingWithdrawsIt() {
        Region promotion = region("promotion");
        // 1.5 s ahead is under a minute, so book() blocks until the slot has started.
        book(1500);
        inFront(true);
        enter(promotion);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The second entity of the promotion group; its region is entered while the first
        // promotion is still in sight.
        Region lunch = ApplicationLoader.pushEntityHashMap.get("promotion").get(1).getRegions().get(0);
        enter(lunch);
        // Keeps sighting the first promotion's beacon while every other beacon, including the
        // second promotion's, lapses.
        exit(promotion);
        assertTrue("leaving the other promotion's region keeps this one", dialog.isShowing());
        // Once every region is left, the dialog is withdrawn.
        exit();
        assertFalse(dialog.isShowing());

        // An immediate re-entry falls inside the 30-minute gap, so the dialog count stays at one.
        enter(promotion);
        assertEquals("30 minutes apart", 1, ShadowDialog.getShownDialogs().size());
        exit();

        // 31 minutes passes the gap; behind the launcher, the second showing is notification 1001,
        // whose intent carries the PushEntity.
        later(31 * MINUTE);
        inFront(false);
        enter(promotion);
        Notification n = shadowOf(notifications()).getNotification(1001);
        Intent detail = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HkstpFavorableActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("20% off coffee", ((PushEntity) detail.getParcelableExtra("PushEntity")).getPreNameEn());
        // Leaving the region cancels notification 1001.
        exit();
        assertNull(shadowOf(notifications()).getNotification(1001));

        // The gap has passed again, but a third showing on the same day is refused.
        later(31 * MINUTE);
        enter(promotion);
        assertNull("two a day", shadowOf(notifications()).getNotification(1001));
        exit();

        // A full day later the daily count starts from zero.
        later(24 * 60 * MINUTE);
        enter(promotion);
        assertNotNull("the count starts again the next day", shadowOf(notifications()).getNotification(1001));
    }

    /**
     * A start on a device that read the push list before a promotion changed: the cached answer,
     * then the fresh one, each replaces the groups.
     */
    @Test
    public void eachPushListAnswerReplacesTheGroups() {
        HttpEngine engine = HttpFactory.getInstance().getHKPushHttpEngine();
        PreferentialPushItem item = new PreferentialPushItem("99907700004");
        item.setRootUrl(engine.getRootUrl());
        Cache cache = Calls.requests().getCache();
        // Rewrites the cached entry under the push list's key so that the cached answer and the
        // server's differ in one promotion name.
        Cache.Entry cached = cache.get(item.getCacheKey());
        cached.etag = cached.etag.replace("20% off coffee", "30% off coffee");
        cache.put(item.getCacheKey(), cached);
        // A second App is attached to the running application's base context and created, which
        // simulates a fresh start.
        Launcher.App again = new Launcher.App();
        shadowOf(again).callAttach(app.getBaseContext());
        again.onCreate();
        settle();
        List<PushEntity> promotions = ApplicationLoader.pushEntityHashMap.get("promotion");
        // After settling, the group holds the server's two entities, and the first carries the
        // server's name, not the edited cached one.
        assertEquals(2, promotions.size());
        assertEquals("20% off coffee", promotions.get(0).getPreNameEn());
    }

    @Test
    public void n3PromotionDetailShowsTheEntityAndItsImage() {
        Intent intent = new Intent(app, HkstpFavorableActivity.class).putExtra("PushEntity", entity("promotion"));
        Activity detail = Robolectric.buildActivity(HkstpFavorableActivity.class, intent).setup().get();
        assertTrue(text(detail, R.id.tv_route_name).contains("20% off coffee"));
        assertTrue(text(detail, R.id.tv_route_address).contains("1/F Coffee shop"));
        assertTrue(text(detail, R.id.tv_route_time).contains("1 Jan - 31 Dec"));
        assertTrue(text(detail, R.id.tv_route_use).contains("Show this message for 20% off any coffee."));
        assertTrue(text(detail, R.id.tv_route_instruction).contains("Show this page when you pay."));
        ImageView image = (ImageView) detail.findViewById(R.id.iv_route);
        // The image loads asynchronously, so the test idles 20 ms at a time, for up to 250 rounds,
        // until a bitmap is set.
        for (int i = 0; i < 250 && !(image.getDrawable() instanceof BitmapDrawable); i++) {
            Calls.idle(20);
        }
        assertTrue("the image from the server", image.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void n4QuestionnaireFinishingUnlocksTheDoorOrOpensTheEventRoute() {
        String uri = entity("door").getUriByLan(app);
        QWebViewActivity page = Robolectric.buildActivity(QWebViewActivity.class,
                new Intent(app, QWebViewActivity.class).putExtra("lock", true).putExtra("uri", uri)).setup().get();
        WebView web = (WebView) page.findViewById(R.id.q_web_view);
        assertEquals(uri, shadowOf(web).getLastLoadedUrl());
        // Calls the client directly with the finishing URL, as the page's navigation would.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hkstp://QuestionNaireFinished");
        // The unlock broadcast carries the door's MAC address, and the page then finishes.
        assertEquals("20:91:48:4D:D0:EE", unlocks().get(0).getStringExtra("macAddress"));
        assertTrue(page.isFinishing());

        page = Robolectric.buildActivity(QWebViewActivity.class,
                new Intent(app, QWebViewActivity.class).putExtra("event", true).putExtra("uri", uri)).setup().get();
        web = (WebView) page.findViewById(R.id.q_web_view);
        // On an event page, the closed URL opens the map in event mode instead.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "hkstp://QuestionNaireClosed");
        Intent map = shadowOf(app).getNextStartedActivity();
        assertEquals(IndoorMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("EVENT", map.getStringExtra("START_FLAG"));
        // The count is still one, so the event page sent no unlock.
        assertEquals(1, unlocks().size());
    }

    @Test
    public void n5EventPromptsOncePerTypeADay() {
        book(1500);
        inFront(true);
        enter(region("carpark"));
        // Entering the carpark while in front prompts; confirming opens the page flagged as an
        // event.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_navigation_ok).performClick();
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(QWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getBooleanExtra("event", false));
        exit();
        // The same event type on the same day does not prompt again.
        enter(region("carpark"));
        assertEquals("once a day", 1, ShadowDialog.getShownDialogs().size());
        exit();

        inFront(false);
        // Another event type still prompts that day, here as a notification that opens the map in
        // event mode.
        enter(region("busstop"));
        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals("another type prompts", 1, shown.size());
        Intent map = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(IndoorMapActivity.class.getName(), map.getComponent().getClassName());
        assertEquals("EVENT", map.getStringExtra("START_FLAG"));
    }

    @Test
    public void n6DoorButtonOpensWhileTheDoorIsSeen() {
        book(2 * MINUTE);
        // The home is created before the door is seen, so the icon must change while the screen is
        // live.
        Activity home = Robolectric.buildActivity(HkstpSecondHomeActivity.class).setup().get();
        inFront(true);
        enter(region("door"));
        ImageView icon = (ImageView) home.findViewById(R.id.iv_location);
        // While the door beacon is in sight the icon is the open image, and tapping it sends the
        // unlock.
        assertEquals(R.drawable.ic_hkstp_home_second_open_en, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals("20:91:48:4D:D0:EE", unlocks().get(0).getStringExtra("macAddress"));

        exit();
        // After leaving, the icon reverts to the location image, and tapping it opens the map.
        assertEquals(R.drawable.ic_hkstp_home_second_location_en, shadowOf(icon.getDrawable()).getCreatedFromResId());
        icon.performClick();
        assertEquals(IndoorMapActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** N6: the second home keeps one pair of notifiers on the app's beacon manager however often it starts, none once destroyed. */
    @Test
    public void n6TheSecondHomeKeepsOnePairOfNotifiers() {
        BeaconManager manager = BeaconManager.getInstanceForApplication(app);
        // Baseline counts, because other code may already hold notifiers on the shared manager.
        int monitors = manager.getMonitoringNotifiers().size();
        int ranges = manager.getRangingNotifiers().size();
        ActivityController<HkstpSecondHomeActivity> home = Robolectric.buildActivity(HkstpSecondHomeActivity.class).setup();
        // Three full pause, stop, restart and resume cycles, each followed by settling.
        for (int i = 0; i < 3; i++) {
            settle();
            home.pause().stop().restart().resume();
        }
        settle();
        // Exactly one more notifier of each kind remains, however many times the screen restarted.
        assertEquals(monitors + 1, manager.getMonitoringNotifiers().size());
        assertEquals(ranges + 1, manager.getRangingNotifiers().size());
        home.pause().stop().destroy();
        // Destroying the screen brings both counts back to the baseline.
        assertEquals(monitors, manager.getMonitoringNotifiers().size());
        assertEquals(ranges, manager.getRangingNotifiers().size());
    }

    /**
     * Books this device's slot that starts the given time from now, through the app's call. The
     * server's slots are wall-clock hours of the default zone and start in the future, so the zone
     * is chosen to make that moment 13:00; a start under way is waited for.
     */
    private void book(long startsIn) {
        long start = new Date().getTime() + startsIn;
        long day = 24 * 60 * MINUTE;
        // Offset that makes start read 13:00. Java's % keeps a negative sign, hence + day and %
        // day again. Example: start at 20:00 UTC gives (13 h − 20 h) % day = −7 h, then +24 h = 17
        // h, and % day leaves 17 h.
        long offset = ((13 * 60 * MINUTE - start) % day + day) % day;
        // SimpleTimeZone takes an int offset in milliseconds; offsets above 12 h shift down a day,
        // so 17 h becomes −7 h and the zone stays within ±12 h.
        TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "slot"));
        Calls.book(DeviceUtility.getDeviceId(app), Calls.day(0));
        // Slots starting under a minute ahead are waited for, in 50 ms idles, until the start has
        // passed, so the booking is already under way.
        while (startsIn < MINUTE && new Date().getTime() <= start) {
            Calls.idle(50);
        }
    }

    /**
     * Moves the clock the way the prompts read it: they compare the times they stored (SpUtils
     * stamps, expiry dates of the app's Configuration) with new Date(), so those are moved back.
     */
    private void later(long millis) {
        // Name of the preferences file where the app-level, global-scope Configuration keeps its
        // values.
        String config = "configuration_" + ConfigurationLifeCycle.APP + "_" + Guid.empty + "_"
                + ConfigurationScope.GLOBAL + "_" + Guid.empty;
        for (String name : new String[]{"share_data", config}) {
            SharedPreferences prefs = app.getSharedPreferences(name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
                // Every positive Long in both files is reduced by millis, so each stored time
                // looks that much older when compared with new Date().
                if (e.getValue() instanceof Long && (Long) e.getValue() > 0) {
                    editor.putLong(e.getKey(), (Long) e.getValue() - millis);
                }
            }
            // commit writes synchronously, so the next prompt check reads the aged values.
            editor.commit();
        }
    }

    private void inFront(boolean front) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The app counts as in front only when the top task's package is its own; any other
        // package makes it behind.
        task.topActivity = new ComponentName(front ? app.getPackageName() : "com.android.launcher", "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The radio sights the region's beacon in two scan cycles (1.1 s each). */
    private void enter(Region region) {
        // Two sightings, each followed by a 1.1 s advance, so AltBeacon sees the beacon in two
        // consecutive scan cycles before settling.
        for (int cycle = 0; cycle < 2; cycle++) {
            sight(region);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        settle();
    }

    /** Every beacon but those still seen goes out of sight; AltBeacon reports the exits after 10 s. */
    private void exit(Region... stillSeen) {
        // Eleven one-second steps pass the 10 s exit delay by one step; the regions in stillSeen
        // are re-sighted every second so they never lapse.
        for (int s = 0; s < 11; s++) {
            for (Region region : stillSeen) {
                sight(region);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        settle();
    }

    /** Hands the beacon's iBeacon advertisement (the app's BeaconParser layout) to AltBeacon's scan callback. */
    private void sight(Region region) {
        // 9 fixed bytes, the three ids and one power byte go into 30 bytes; put throws
        // BufferOverflowException if the ids need more than the 20 bytes left.
        byte[] record = ByteBuffer.allocate(30).put(new byte[]{2, 1, 6, 26, (byte) 0xFF, 0x4C, 0, 2, 0x15})
                .put(region.getId1().toByteArray()).put(region.getId2().toByteArray())
                .put(region.getId3().toByteArray()).put((byte) -59).array();
        for (BluetoothAdapter.LeScanCallback scan : scans()) {
            // Every registered callback gets the same device address and RSSI −60 for each
            // sighting.
            scan.onLeScan(BluetoothAdapter.getDefaultAdapter().getRemoteDevice("20:91:48:00:00:01"), -60, record);
        }
        Calls.idle(50);
    }

    private static Set<BluetoothAdapter.LeScanCallback> scans() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks();
    }

    /** Lets AltBeacon's reports and the server's answers arrive. */
    private void settle() {
        // 25 rounds of calling the app's startServices, then idling 20 ms, give queued reports and
        // answers time to arrive.
        for (int i = 0; i < 25; i++) {
            ((Launcher.App) app).startServices();
            Calls.idle(20);
        }
    }

    private static PushEntity entity(String eventType) {
        for (List<PushEntity> group : ApplicationLoader.pushEntityHashMap.values()) {
            for (PushEntity e : group) {
                // Returns the first entity of any group whose event type matches; group order
                // follows the map's iteration.
                if (eventType.equals(e.getEventType())) {
                    return e;
                }
            }
        }
        // A missing type fails the test with its name, rather than a NullPointerException.
        throw new AssertionError("no " + eventType + " in the push list");
    }

    private static Region region(String eventType) {
        // Always the entity's first region; any other regions are never sighted by these helpers.
        return entity(eventType).getRegions().get(0);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private List<Intent> unlocks() {
        List<Intent> found = new ArrayList<>();
        // Every broadcast the shadow application recorded is checked, in the order it was sent.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (UNLOCK.equals(i.getAction())) {
                found.add(i);
            }
        }
        return found;
    }
}
