package cn.mm.hkstp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.utils.CommonUtils;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.function.BooleanSupplier;

import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LanguageEnum;
import cn.mm.hkstp.hkstp.entity.TimeSlot;
import cn.mm.hkstp.hkstp.invokeItem.AddBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetDisplayTimeSlotsInvokeItem;

import com.android.volley.RequestQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: the app's own booking calls, waited for on the main looper, and a user's taps. */
public final class Calls {

    private Calls() {
    }

    /** Invokes the item on the booking engine without the cache and idles the main looper until it is answered. */
    public static <T extends HttpInvokeItem> T call(T item) {
        final boolean[] done = new boolean[1];
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(item, 3, new HttpEngineCallback<HttpInvokeItem>() {
            @Override
            public void handleSuccess(HttpInvokeItem i, boolean isFromCache) {
                done[0] = true;
            }

            @Override
            public void handleFailure(HttpInvokeItem i, boolean isFromCache) {
                done[0] = true;
            }
        });
        for (int i = 0; i < 500 && !done[0]; i++) {
            idle(20);
        }
        return item;
    }

    /** The app's request queue: stopped, it holds each request until it is started again. */
    public static RequestQueue requests() {
        return (RequestQueue) ReflectionHelpers.getStaticField(HttpEngine.class, "requestQueue");
    }

    /** The user leaves the screen (back); then the held requests go out. */
    public static void leave(ActivityController<?> screen) {
        screen.get().finish();
        screen.pause().stop().destroy();
        requests().start();
    }

    /** Lets the main looper run and real time pass, for answers from the server. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Books the first free slot of the day for the device, as a visitor named Ann Lee. */
    public static Booking book(String device, Date day) {
        Booking booking = new Booking();
        for (TimeSlot slot : call(new GetDisplayTimeSlotsInvokeItem(day)).getOutput()) {
            if (booking.getTimeSlot() == null && slot.isActive()) {
                booking.setTimeSlot(slot.getDuration());
            }
        }
        booking.setBookingDate(day);
        booking.setDeviceToken(device);
        booking.setFirstName("Ann");
        booking.setLastName("Lee");
        booking.setOrgName("ACME");
        booking.setOrgType("3");
        booking.setJobTitle("Engineer");
        booking.setEmail("ann@example.com");
        booking.setMobileConvertBase64("+852 9123 4567");
        booking.setContactNumConvertBase64("+852 9123 4567 (辦公室)");
        booking.setTotalNum(2);
        booking.setLanguage(LanguageEnum.English);
        assertEquals("BOOKING002", call(new AddBookingInvokeItem(booking)).getCommonResult().getReCode());
        return booking;
    }

    /** Midnight of the day the given number of days from today. */
    public static Date day(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** Lets the screens and the server work until the condition holds (at most 5 s). */
    public static void until(BooleanSupplier condition) {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            idle(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The text a screen's view shows. */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** A user's tap, a while after any earlier one (the screens ignore a tap within 500 ms of the last). */
    public static void tap(View view) {
        afterAWhile();
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void afterAWhile() {
        CommonUtils.isFastDoubleClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    /** Builds the activity the app started (getNextStartedActivity), which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
