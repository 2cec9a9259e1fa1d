/*
 * Drives the visitor screens end to end under Robolectric by tapping views through the click and
 * text helpers and asserting on views, toasts, dialogs and the activities each tap starts. Server
 * answers arrive asynchronously, so the tests poll with Calls.until or Calls.idle before
 * asserting, and the screen a tap opens is fetched with Calls.next. Bookings are first made
 * through Calls.book, some under a fresh random device id and some under this device's own id, and
 * are then read back with GetLatestOneBookingInvokeItem. The Robolectric application in app
 * resolves strings and exposes started activities, popups and dialogs through its shadow.
 */
package cn.mm.hkstp.hkstp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.common.DeviceUtility;
import android.common.db.DbManager;
import android.common.db.DbManagerImpl;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.Calendar;
import java.util.UUID;

import cn.mm.hkstp.Calls;
import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmBooking;
import cn.mm.hkstp.hkstp.invokeItem.ConfirmBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetLatestOneBookingInvokeItem;
import cn.mm.hkstp.hkstp.tools.CustomCrashHandler;

import com.android.volley.RequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** B4-B9: access code, second home, my bookings, about page, Bluetooth prompt, crash handler. */
@RunWith(RobolectricTestRunner.class)
public class VisitScreensTest {

    /**
     * Shared by every test to resolve string resources and, through shadowOf, to read the started
     * activities and popup windows that the screens produce.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** B4 then B5: a booking made on another device is found by its code, confirmed, and greets on the second home. */
    @Test
    public void anAccessCodeConfirmsAnotherDevicesBookingOnce() {
        // A new random id on each run means the lookup two lines down can only find the booking
        // made here, not one left by another test in the same JVM.
        String other = "other-" + UUID.randomUUID();
        Calls.book(other, Calls.day(2));
        // The access code and time slot of this booking are what the screens must later show and
        // accept.
        Booking made = Calls.call(new GetLatestOneBookingInvokeItem(other)).getOutput();

        Activity first = Robolectric.buildActivity(HkstpFirstHomeActivity.class).setup().get();
        click(first, R.id.rl_enter_access_code);
        Activity confirm = Calls.next(HkstpConfirmBookingActivity.class);

        // Tapping next with the field still empty must give the please-enter toast.
        click(confirm, R.id.rl_code_next);
        assertEquals(app.getString(R.string.toast_access_code_please_enter_access_code), ShadowToast.getTextOfLatestToast());
        text(confirm, R.id.et_access_code).setText("000000");
        // The lookup is asynchronous, so the error text is awaited rather than asserted at once.
        click(confirm, R.id.rl_code_next);
        Calls.until(() -> confirm.findViewById(R.id.tv_access_code_error).isShown());

        // The code is lowercased to require that the lookup still finds the booking when the case
        // differs.
        text(confirm, R.id.et_access_code).setText(made.getAccessCode().toLowerCase());
        click(confirm, R.id.rl_code_next);
        // The details views are looked up as non-null because they only exist once the lookup's
        // answer has been shown.
        Calls.until(() -> confirm.findViewById(R.id.tv_confirm_organization) != null);
        Calendar day = Calendar.getInstance();
        day.setTime(Calls.day(2));
        // Calendar.MONTH is zero-based and indexes the months array directly, so a date in March
        // gives 2 and the array's third entry.
        String month = app.getResources().getStringArray(R.array.months)[day.get(Calendar.MONTH)];
        assertEquals("ACME", text(confirm, R.id.tv_confirm_organization).getText().toString());
        // The screen splits the slot into start and end views, so rejoining them with "-" must
        // give back the booking's slot string.
        assertEquals(made.getTimeSlot(), text(confirm, R.id.tv_confirm_start_time).getText() + "-" + text(confirm, R.id.tv_confirm_end_time).getText());
        String date = text(confirm, R.id.tv_confirm_day).getText() + " " + text(confirm, R.id.tv_confirm_month).getText();
        // Day and month sit in separate views, so only their joined text's containing both parts
        // is checked, and the text is the failure message.
        assertTrue(date, date.contains(month) && date.contains(String.valueOf(day.get(Calendar.DATE))));
        assertEquals("Ann Lee", text(confirm, R.id.tv_confirm_reserved_by).getText().toString());
        assertEquals("2", text(confirm, R.id.tv_confirm_num_visitors).getText().toString());

        // no stored details: the form, with an organisation type picked from the drop-down
        assertTrue(confirm.findViewById(R.id.ll_booking).isShown());
        text(confirm, R.id.et_confirm_first_name).setText("Bob");
        text(confirm, R.id.et_confirm_last_name).setText("Wong");
        text(confirm, R.id.et_confirm_org_name).setText("Beta Ltd");
        // the types come from the server: the drop-down offers them from the first open after they came
        ListView[] types = new ListView[1];
        // Each round taps the field again to open a fresh popup, because the list is filled only
        // on an open after the types arrived; more than two rows are needed so that position 2
        // exists.
        Calls.until(() -> {
            click(confirm, R.id.et_confirm_org_type_id);
            types[0] = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
            return types[0].getCount() > 2;
        });
        shadowOf(types[0]).performItemClick(2);
        text(confirm, R.id.et_confirm_job_title).setText("Analyst");
        text(confirm, R.id.et_confirm_email).setText("bob@example.com");
        text(confirm, R.id.et_confirm_mobile).setText("+852 5555 0000");
        click(confirm, R.id.rl_confirm_booking);
        // The confirmation is sent asynchronously, so Calls.next is only called once some activity
        // has been started.
        Calls.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Activity second = Calls.next(HkstpSecondHomeActivity.class);

        // B5: the greeting and the next booking
        Calls.until(() -> second.findViewById(R.id.ll_booking_content).isShown());
        // The greeting is the first name entered above, in capitals.
        assertEquals("BOB", text(second, R.id.tv_booking_name).getText().toString());
        assertTrue(text(second, R.id.tv_booking_date).getText().toString().startsWith(month + " " + day.get(Calendar.DATE)));
        assertEquals(made.getTimeSlot(), text(second, R.id.tv_booking_time).getText().toString());

        // the stored details confirm in one tap: already confirmed
        Activity again = Robolectric.buildActivity(HkstpConfirmBookingActivity.class).setup().get();
        text(again, R.id.et_access_code).setText(made.getAccessCode());
        click(again, R.id.rl_code_next);
        Calls.until(() -> again.findViewById(R.id.rl_confirm_booking) != null);
        assertFalse(again.findViewById(R.id.ll_booking).isShown());
        click(again, R.id.rl_confirm_booking);
        String confirmed = app.getString(R.string.hint_confirm_booking_booking_confirmed);
        // The toast comes after the server's answer, so it is polled for.
        Calls.until(() -> confirmed.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * B4: a code lookup that ends while the screen is stopped shows the booking on return; a
     * lookup, or a confirmation, that ends after the user left the screen does nothing.
     */
    @Test
    public void answersThatComeAfterTheUserLeftTheScreen() throws Exception {
        // A fresh device id again, so the lookup returns only this test's booking.
        String other = "other-" + UUID.randomUUID();
        Calls.book(other, Calls.day(2));
        String code = Calls.call(new GetLatestOneBookingInvokeItem(other)).getOutput().getAccessCode();
        LocalConfirmBooking stored = new LocalConfirmBooking();
        stored.setFirstName("Bob");
        stored.setLastName("Wong");
        stored.setOrgName("Beta Ltd");
        stored.setOrgType("3");
        stored.setJobTitle("Analyst");
        stored.setEmail("bob@example.com");
        stored.setMobile("+852 5555 0000");
        // Stored before any screen opens, these details let the later confirmation go out with one
        // tap and no form.
        DbManagerImpl.getInstance(new DbManager.DaoConfig().setAllowTransaction(true)).saveOrUpdate(stored);

        // each request waits in the app's queue until the user has left or stopped the screen
        RequestQueue queue = Calls.requests();
        ActivityController<HkstpConfirmBookingActivity> left = Robolectric.buildActivity(HkstpConfirmBookingActivity.class).setup();
        text(left.get(), R.id.et_access_code).setText(code);
        // Stopping the queue before the tap holds the lookup back until the screen has been left.
        queue.stop();
        click(left.get(), R.id.rl_code_next);
        leave(left);

        ActivityController<HkstpConfirmBookingActivity> away = Robolectric.buildActivity(HkstpConfirmBookingActivity.class).setup();
        text(away.get(), R.id.et_access_code).setText(code);
        // Held again, now for a screen that is only paused and stopped, not left.
        queue.stop();
        click(away.get(), R.id.rl_code_next);
        away.pause().stop();
        // The answer is let through while the screen is stopped; the wait ends once its details
        // views exist.
        queue.start();
        Calls.until(() -> away.get().findViewById(R.id.rl_confirm_booking) != null);
        away.start().resume();
        // After start and resume the held answer's booking is on screen.
        assertEquals("ACME", text(away.get(), R.id.tv_confirm_organization).getText().toString());

        // The confirmation is held in the same way and the screen is left before it is sent.
        queue.stop();
        click(away.get(), R.id.rl_confirm_booking);
        leave(away);
        // A confirmation answered after leaving must not open the second home, so no activity has
        // been started.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** B6: upcoming bookings listed by date, the creator cancels one, an ended visit is previous, the "more" popup opens B3 and B4. */
    @Test
    public void myBookingsListsUpcomingAndTheCreatorCancels() {
        // Bookings made under this device's own id count as the user's own, which the cancel
        // button depends on.
        String device = DeviceUtility.getDeviceId(app);
        // a visit that has ended (today's first one after 10:00, else yesterday's), booked while the
        // server's clock was a day behind
        System.setProperty("stubserver.clock", String.valueOf(-24 * 3600 * 1000L));
        try {
            // At 09:30 the hour is 9, so the booking is for yesterday; at 14:00 it is for today.
            Calls.book(device, Calls.day(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 10 ? -1 : 0));
        } finally {
            // Cleared in finally so later bookings use the normal clock even if booking throws.
            System.clearProperty("stubserver.clock");
        }
        // The user's own upcoming booking, five days ahead.
        Calls.book(device, Calls.day(5));
        String other = "other-" + UUID.randomUUID();
        Calls.book(other, Calls.day(3));
        Booking joined = Calls.call(new GetLatestOneBookingInvokeItem(other)).getOutput();
        joined.setDeviceToken(device);
        joined.setFirstName("Bob");
        // Confirming another device's booking with this device's token and a name joins this
        // device to it, so it is listed but was not created here.
        Calls.call(new ConfirmBookingInvokeItem(joined));

        Activity second = Robolectric.buildActivity(HkstpSecondHomeActivity.class).setup().get();
        click(second, R.id.tv_booking);
        Activity bookings = Calls.next(HkstpBookingActivity.class);
        ListView list = (ListView) bookings.findViewById(R.id.lv_booking);
        // Polls up to 100 rounds of 20 ms for both rows; the count is asserted after the loop, so
        // a timeout shows up there.
        for (int i = 0; i < 100 && list.getCount() < 2; i++) {
            Calls.idle(20);
        }
        // earliest first; only the row this device created can be cancelled
        assertEquals(2, list.getCount());
        // The joined booking on day 3 sorts before the own one on day 5.
        assertEquals(joined.getAccessCode(), ((Booking) list.getItemAtPosition(0)).getAccessCode());
        View joinedRow = row(list, 0);
        View ownRow = row(list, 1);
        assertEquals(View.GONE, joinedRow.findViewById(R.id.rl_upcoming_cancel).getVisibility());
        assertEquals("ACME", ((TextView) ownRow.findViewById(R.id.tv_upcoming_organization)).getText().toString());
        // performClick returns true only when the cancel view has a click listener, so this also
        // asserts the row is cancellable.
        assertTrue(ownRow.findViewById(R.id.rl_upcoming_cancel).performClick());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button work is posted to the main looper, which is run here before polling.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (int i = 0; i < 100 && list.getCount() > 1; i++) {
            Calls.idle(20);
        }
        assertEquals(1, list.getCount());
        assertEquals(app.getString(R.string.toast_upcoming_cancel_booking_success), ShadowToast.getTextOfLatestToast());

        // the Previous tab lists the ended visit
        click(bookings, R.id.rl_booking_right_indicate);
        // The same list id is looked up again after the tab switch.
        ListView previous = (ListView) bookings.findViewById(R.id.lv_booking);
        Calls.until(() -> previous.getCount() == 1);

        click(bookings, R.id.iv_booking_action_bar_more);
        // Item 0 of the "more" popup must open the schedule-visit screen.
        shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv)).performItemClick(0);
        assertEquals(HkstpScheduleVisitActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        click(bookings, R.id.iv_booking_action_bar_more);
        shadowOf((ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lv)).performItemClick(1);
        // getNextStartedActivity consumes each started intent, so this reads the one started by
        // item 1.
        assertEquals(HkstpConfirmBookingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** B7: "see more" on the first home and "about" on the second load the about pages. */
    @Test
    public void theAboutLinksLoadTheAboutPages() {
        Activity first = Robolectric.buildActivity(HkstpFirstHomeActivity.class).setup().get();
        TextView seeMore = text(first, R.id.tv_home_fist_one_see_more);
        Spanned spanned = (Spanned) seeMore.getText();
        Calls.afterAWhile();
        // Calls the first clickable span of the "see more" text directly, as a tap on that link
        // would.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(seeMore);
        assertEquals("https://portal.example/api/services/about/", loadedUrl(Calls.next(QWebViewActivity.class)));

        Activity second = Robolectric.buildActivity(HkstpSecondHomeActivity.class).setup().get();
        click(second, R.id.tv_about);
        assertEquals("https://portal.example/services/app/", loadedUrl(Calls.next(QWebViewActivity.class)));
    }

    /** B8: no BLE toasts; Bluetooth off asks once a day and turns it on; location off then leads to settings. */
    @Test
    public void theBluetoothAndLocationPromptsShowOnceADay() {
        // With no Bluetooth support the home must toast and show no dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        Robolectric.buildActivity(HkstpFirstHomeActivity.class).setup();
        assertEquals("Device does not have Bluetooth Low Energy", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        // Bluetooth off and GPS off make this home ask for both, Bluetooth first.
        Activity home = Robolectric.buildActivity(HkstpFirstHomeActivity.class).setup().get();
        AlertDialog bluetooth = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Turn on Bluetooth", shadowOf(bluetooth).getTitle().toString());
        bluetooth.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Accepting the Bluetooth prompt turns the adapter on, and the location prompt follows.
        assertTrue(adapter.isEnabled());
        AlertDialog location = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dialog_location_permission_title), shadowOf(location).getTitle().toString());
        location.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Accepting the location prompt opens the system location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());

        // the same day: neither prompt again, on either home
        shadowOf(adapter).setEnabled(false);
        Robolectric.buildActivity(HkstpSecondHomeActivity.class).setup();
        // The latest dialog is still the location one, so the second home showed no prompt even
        // with Bluetooth off again.
        assertSame(location, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** B9: an uncaught exception is written to the crash log and handed on to the handler before it. */
    @Test
    public void theCrashHandlerRecordsAndHandsOn() throws Exception {
        // The app installed its crash handler at start; the test then replaces the default with a
        // recorder and installs the app's handler again, so the recorder becomes the handler it
        // hands on to.
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomCrashHandler);
        final Throwable[] handedOn = new Throwable[1];
        // the handler found at start, here one that records and prints as the JVM's own does
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn[0] = e;
                e.printStackTrace();
            }
        });
        CustomCrashHandler.getInstance().setCustomCrashHanler(app);
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        thread.start();
        // Joining makes sure both handlers have run before the asserts.
        thread.join();
        assertEquals("boom", handedOn[0].getMessage());
        // Exactly one crash log must exist under files/crash, holding the exception's class and
        // message.
        File[] logs = new File(app.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8").contains("IllegalStateException: boom"));
    }

    /** The user leaves the screen (back); then the queue sends the request and the answer comes. */
    private static void leave(ActivityController<?> screen) {
        // Waits a fixed 50 rounds of 20 ms, about one second, with no early exit, so that any late
        // answer has had time to arrive and act.
        Calls.leave(screen);
        for (int i = 0; i < 50; i++) {
            Calls.idle(20);
        }
    }

    private static String loadedUrl(Activity web) {
        // The URL the page's WebView last loaded, read from its shadow.
        return shadowOf((WebView) web.findViewById(R.id.q_web_view)).getLastLoadedUrl();
    }

    /** The list's row at a position, as the list draws it. */
    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a new row for the given position.
        return list.getAdapter().getView(position, null, list);
    }

    private static TextView text(Activity activity, int id) {
        // Casts the found view, so it must be a TextView or a subclass such as EditText.
        return (TextView) activity.findViewById(id);
    }

    private static void click(Activity activity, int id) {
        // Taps the view with the given id through Calls.tap.
        Calls.tap(activity.findViewById(id));
    }
}
