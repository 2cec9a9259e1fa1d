package cn.mm.hkstp.hkstp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.common.DeviceUtility;
import android.common.db.DbManager;
import android.common.db.DbManagerImpl;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import cn.mm.hkstp.Calls;
import cn.mm.hkstp.R;
import cn.mm.hkstp.TestServer;
import cn.mm.hkstp.hkstp.entity.LocalConfirmBooking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmInfo;
import cn.mm.hkstp.hkstp.entity.TimeSlot;
import cn.mm.hkstp.hkstp.invokeItem.GetDisplayTimeSlotsInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.IsBookingedByDeviceTokenInvokeItem;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;
import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** B3: from the first home, a day and a free slot, the visitor's details, then the booking. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleVisitTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aVisitorBooksAFreeSlotWithTheirStoredDetails() throws Exception {
        // another visitor filled the last bookable day and took a slot of the day this one wants
        String other = "other-" + UUID.randomUUID();
        Date full = Calls.day(28);
        for (int i = 0; i < 9; i++) {
            Calls.book(other, full);
        }
        Date day = Calls.day(3);
        String taken = Calls.book(other, day).getTimeSlot();
        storeDetails();

        Activity home = Robolectric.buildActivity(HkstpFirstHomeActivity.class).setup().get();
        Calls.tap(home.findViewById(R.id.rl_schedule_visit));
        FragmentActivity schedule = Calls.next(HkstpScheduleVisitActivity.class);
        ViewGroup slots = (ViewGroup) schedule.findViewById(R.id.ll);
        Calls.until(() -> slots.getChildCount() > 0);

        // past days of this month and the full day are disabled, the wanted day is not; no back arrow
        CaldroidFragment calendar = (CaldroidFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.calendar);
        List<?> disabled = (List<?>) calendar.getCaldroidData().get(CaldroidFragment.DISABLE_DATES);
        DateTime today = CalendarHelper.convertDateToDateTime(Calls.day(0));
        for (int d = 1; d < today.getDay(); d++) {
            assertTrue(disabled.contains(new DateTime(today.getYear(), today.getMonth(), d, 0, 0, 0, 0)));
        }
        DateTime last = CalendarHelper.convertDateToDateTime(full);
        assertTrue(disabled.contains(last));
        assertFalse(disabled.contains(CalendarHelper.convertDateToDateTime(day)));
        assertEquals(View.GONE, calendar.getLeftArrowButton().getVisibility());

        // in the last day's month, whatever its year, the full day and the days after it are disabled
        while (calendar.getMonth() != last.getMonth()) {
            Calls.tap(calendar.getRightArrowButton());
        }
        Calls.until(() -> disabled.contains(last));
        assertTrue(last.plusDays(1).getDay() == 1 || disabled.contains(last.plusDays(1)));
        while (calendar.getMonth() != today.getMonth()) {
            Calls.tap(calendar.getLeftArrowButton());
        }

        // a slot picked on another day is dropped when this day is picked: Next asks for one
        tapDay(calendar, Calls.day(2));
        Calls.until(() -> slots.getChildCount() > 0);
        Calls.tap(cell(slots, "16:00-17:00"));
        tapDay(calendar, day);
        Calls.tap(schedule.findViewById(R.id.rl_next));
        assertEquals("Please choose the date", ShadowToast.getTextOfLatestToast());

        // the day's slots: the taken one is struck through and cannot be tapped; take a free one
        // the day's list shows from the cache at once, then as the server has it now
        Calls.until(() -> slots.getChildCount() > 0 && !cell(slots, taken).isClickable());
        View takenCell = cell(slots, taken);
        assertTrue((((TextView) ((ViewGroup) takenCell).getChildAt(0)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        String chosen = taken.equals("16:00-17:00") ? "17:00-18:00" : "16:00-17:00";
        Calls.tap(cell(slots, chosen));
        Calls.tap(schedule.findViewById(R.id.rl_next));
        Calls.idle(0);

        // the form, prefilled from the stored row; the type name arrives from the server
        TextView firstName = text(schedule, R.id.et_first_name);
        TextView orgType = text(schedule, R.id.et_org_type_id);
        Calls.until(() -> "Corporate".equals(orgType.getText().toString()));
        assertEquals("Mei", firstName.getText().toString());
        assertEquals("ACME", text(schedule, R.id.et_org_name).getText().toString());
        assertEquals("Corporate", orgType.getText().toString());
        assertEquals("mei@example.com", text(schedule, R.id.et_email).getText().toString());
        assertEquals("+852 6123 4567", text(schedule, R.id.et_mobile).getText().toString());
        pick(text(schedule, R.id.tv_total_num), "3");

        // an empty required field, then a bad email, each stop the booking with a toast
        firstName.setText("");
        Calls.tap(schedule.findViewById(R.id.rl_confirm));
        assertEquals(app.getString(R.string.toast_info_first_name_not_empty), ShadowToast.getTextOfLatestToast());
        firstName.setText("Mei");
        text(schedule, R.id.et_email).setText("mei@example");
        Calls.tap(schedule.findViewById(R.id.rl_confirm));
        assertEquals(app.getString(R.string.toast_info_invalid_email), ShadowToast.getTextOfLatestToast());
        text(schedule, R.id.et_email).setText("mei@example.com");

        // a name that only starts with HKSTP neither shows nor needs the extra fields: the booking is
        // sent (to a server that is down here, so the form stays)
        View vip = schedule.findViewById(R.id.ll_vip);
        text(schedule, R.id.et_org_name).setText("HKSTP Incubatee Ltd");
        assertEquals(View.GONE, vip.getVisibility());
        TestServer.stop();
        try {
            Calls.tap(schedule.findViewById(R.id.rl_confirm));
            Calls.until(() -> app.getString(R.string.network_disable).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.start();
        }

        // the organisation HKSTP opens its extra fields and selects its type
        text(schedule, R.id.et_org_name).setText("HKSTP");
        assertEquals(View.VISIBLE, vip.getVisibility());
        assertEquals(View.VISIBLE, schedule.findViewById(R.id.ll_department).getVisibility());
        assertEquals("HKSTP", orgType.getText().toString());
        Calls.tap(schedule.findViewById(R.id.rl_confirm));
        assertEquals(app.getString(R.string.toast_confirm_your_info_department_not_be_empty), ShadowToast.getTextOfLatestToast());
        text(schedule, R.id.et_department).setText("Incubation");
        text(schedule, R.id.et_contact_num).setText("+852 3456 7890");
        text(schedule, R.id.et_dele_org_name).setText("Delegation Ltd");
        pick(text(schedule, R.id.et_dele_org_type_id), "Investor");
        text(schedule, R.id.et_vip_no).setText("2");

        // Confirm books the slot, stores the visitor's rows and opens the second home
        Calls.tap(schedule.findViewById(R.id.rl_confirm));
        Calls.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent second = shadowOf(app).getNextStartedActivity();
        assertEquals(HkstpSecondHomeActivity.class.getName(), second.getComponent().getClassName());
        assertTrue(schedule.isFinishing());
        String device = DeviceUtility.getDeviceId(app);
        assertEquals(true, Calls.call(new IsBookingedByDeviceTokenInvokeItem(device)).getResultObject());
        List<String> booked = new ArrayList<>();
        for (TimeSlot slot : Calls.call(new GetDisplayTimeSlotsInvokeItem(day)).getOutput()) {
            if (!slot.isActive()) {
                booked.add(slot.getDuration());
            }
        }
        assertTrue(booked.contains(chosen));
        LocalConfirmInfo row = db().findFirst(LocalConfirmInfo.class);
        assertEquals("HKSTP", row.getOrgName());
        assertEquals("1", row.getOrgType());
        assertEquals("Incubation", row.getDepartment());
        assertEquals("+852 3456 7890", row.getContactNum());
        assertEquals("6", row.getDelegationOrgType());
        assertEquals("HKSTP", db().findFirst(LocalConfirmBooking.class).getOrgName());
    }

    /** The server's day the 1st of another month than the device's: once the calendar turns to it, its last bookable day stays so. */
    @Test
    public void theLastBookableDayStaysSoWhenTheCalendarTurnsToTheServersMonth() {
        Calendar first = Calendar.getInstance();
        first.add(Calendar.MONTH, first.get(Calendar.MONTH) == Calendar.JANUARY ? -1 : 1);
        first.set(Calendar.DATE, 1);
        System.setProperty("stubserver.clock", String.valueOf(first.getTimeInMillis() - System.currentTimeMillis()));
        try {
            FragmentActivity schedule = Robolectric.buildActivity(HkstpScheduleVisitActivity.class).setup().get();
            Calls.until(() -> ((ViewGroup) schedule.findViewById(R.id.ll)).getChildCount() > 0);
            Calls.idle(300);
            CaldroidFragment calendar = (CaldroidFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.calendar);
            List<?> disabled = (List<?>) calendar.getCaldroidData().get(CaldroidFragment.DISABLE_DATES);
            DateTime last = CalendarHelper.convertDateToDateTime(first.getTime()).plusDays(28);
            assertFalse(disabled.contains(last));
            assertTrue(disabled.contains(last.plusDays(1)));
        } finally {
            System.clearProperty("stubserver.clock");
        }
    }

    /** A booking that ends after the visitor left the form does nothing more. */
    @Test
    public void aBookingThatEndsAfterTheVisitorLeftDoesNothingMore() throws Exception {
        storeDetails();
        ActivityController<HkstpScheduleVisitActivity> screen = Robolectric.buildActivity(HkstpScheduleVisitActivity.class).setup();
        FragmentActivity schedule = screen.get();
        ViewGroup slots = (ViewGroup) schedule.findViewById(R.id.ll);
        Calls.until(() -> slots.getChildCount() > 0);
        tapDay((CaldroidFragment) schedule.getSupportFragmentManager().findFragmentById(R.id.calendar), Calls.day(6));
        Calls.until(() -> slots.getChildCount() > 0 && cell(slots, "09:00-10:00").isClickable());
        Calls.tap(cell(slots, "09:00-10:00"));
        Calls.tap(schedule.findViewById(R.id.rl_next));
        pick(text(schedule, R.id.tv_total_num), "1");

        // the booking waits in the app's queue until the visitor has left
        Calls.requests().stop();
        Calls.tap(schedule.findViewById(R.id.rl_confirm));
        Calls.leave(screen);
        Calls.until(() -> !Calls.call(new GetDisplayTimeSlotsInvokeItem(Calls.day(6))).getOutput().get(0).isActive());
        Calls.idle(100);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** This device's details from an earlier visit. */
    private static void storeDetails() throws Exception {
        LocalConfirmInfo stored = new LocalConfirmInfo();
        stored.setFirstName("Mei");
        stored.setLastName("Chan");
        stored.setOrgName("ACME");
        stored.setOrgType("3");
        stored.setJobTitle("Designer");
        stored.setEmail("mei@example.com");
        stored.setMobile("+852 6123 4567");
        db().saveOrUpdate(stored);
    }

    private static DbManager db() {
        return DbManagerImpl.getInstance(new DbManager.DaoConfig().setAllowTransaction(true));
    }

    /** The slot cell showing the given time. */
    private static View cell(ViewGroup slots, String duration) {
        for (int i = 0; i < slots.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) slots.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                ViewGroup cell = (ViewGroup) row.getChildAt(j);
                if (duration.equals(((TextView) cell.getChildAt(0)).getText().toString())) {
                    return cell;
                }
            }
        }
        throw new AssertionError("no slot " + duration);
    }

    /** Taps the day's cell in the calendar, turning to its month first. */
    private static void tapDay(CaldroidFragment calendar, Date date) {
        DateTime day = CalendarHelper.convertDateToDateTime(date);
        if (day.getMonth() != calendar.getMonth()) {
            Calls.tap(calendar.getRightArrowButton());
        }
        GridView grid = calendar.getFragments().get(calendar.getCurrentVirtualPosition()).getGridView();
        CaldroidGridAdapter adapter = (CaldroidGridAdapter) grid.getAdapter();
        int position = adapter.getDatetimeList().indexOf(day);
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        Calls.afterAWhile();
        assertTrue(grid.performItemClick(cell, position, adapter.getItemId(position)));
    }

    /** Opens the field's drop-down and picks the item with the given text. */
    private void pick(TextView field, String item) {
        Calls.tap(field);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = (ListView) popup.getContentView().findViewById(R.id.lv);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        assertEquals(item, field.getText().toString());
    }

    private static TextView text(Activity activity, int id) {
        return (TextView) activity.findViewById(id);
    }
}
