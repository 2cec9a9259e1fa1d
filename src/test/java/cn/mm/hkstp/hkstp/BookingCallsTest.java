package cn.mm.hkstp.hkstp;

import android.app.Application;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.Global;
import android.os.Looper;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.TestServer;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LanguageEnum;
import cn.mm.hkstp.hkstp.entity.TimeSlot;
import cn.mm.hkstp.hkstp.invokeItem.AddBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.CancelBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.CodeVerificationInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetBookingHistoryByUserCodeInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetDisplayTimeSlotsInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetLastBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.IsBookingedByDeviceTokenInvokeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The booking calls through the app's HTTP engine and invoke items, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookingCallsTest {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private HttpEngine engine;

    @Before
    public void setUp() {
        String base = TestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Global.setContext(app);
        HttpFactory.getInstance().config(app);
        engine = HttpFactory.getInstance().getBookingHttpEngine();
        assertTrue(engine.getRootUrl(), engine.getRootUrl().startsWith(base));
    }

    @Test
    public void cacheTypesFollowHttpEngine() {
        String device = "cache-" + UUID.randomUUID();
        // 2: cache only, a miss fails
        assertEquals(Arrays.asList("fail cache"), call(new IsBookingedByDeviceTokenInvokeItem(device), 2, 1));
        // 3: network only; the answer is stored
        assertEquals(Arrays.asList("ok net false"), call(new IsBookingedByDeviceTokenInvokeItem(device), 3, 1));
        assertEquals(Arrays.asList("ok cache false"), call(new IsBookingedByDeviceTokenInvokeItem(device), 2, 1));
        String code = add(device, "+852 9123 4567", "+852");
        // 1: a hit answers from the cache without asking the network
        assertEquals(Arrays.asList("ok cache false"), call(new IsBookingedByDeviceTokenInvokeItem(device), 1, 1));
        // 0: the cached copy, then the network's
        assertEquals(Arrays.asList("ok cache false", "ok net true"), call(new IsBookingedByDeviceTokenInvokeItem(device), 0, 2));
        // 4: like 0, but a network answer equal to the cached one is not reported again
        assertEquals(Arrays.asList("ok cache true"), call(new IsBookingedByDeviceTokenInvokeItem(device), 4, 1));
        CancelBookingInvokeItem cancel = new CancelBookingInvokeItem(code, LanguageEnum.English);
        call(cancel, 3, 1);
        assertEquals("BOOKING000", cancel.getCommonResult().getReCode());
        assertEquals(Arrays.asList("ok cache true", "ok net false"), call(new IsBookingedByDeviceTokenInvokeItem(device), 4, 2));
    }

    @Test
    public void bookingAnswersReachTheParsers() {
        String device = "visitor-" + UUID.randomUUID();
        IsBookingedByDeviceTokenInvokeItem before = new IsBookingedByDeviceTokenInvokeItem(device);
        call(before, 3, 1);
        assertEquals(false, before.getResultObject());

        String mobile = "+852 9123 4567";
        String contact = "+852 9123 4567 (辦公室)";
        String code = add(device, mobile, contact);

        IsBookingedByDeviceTokenInvokeItem after = new IsBookingedByDeviceTokenInvokeItem(device);
        call(after, 3, 1);
        assertEquals(true, after.getResultObject());

        CodeVerificationInvokeItem wrong = new CodeVerificationInvokeItem("WRONG" + code);
        call(wrong, 3, 1);
        assertNull(wrong.getOutput());
        CodeVerificationInvokeItem right = new CodeVerificationInvokeItem(code);
        call(right, 3, 1);
        assertEquals("BOOKING000", right.getCommonResult().getReCode());
        assertEquals(code, right.getOutput().getAccessCode());
        assertEquals("Ann", right.getOutput().getCreatorFirstName());
        assertEquals(Integer.valueOf(2), right.getOutput().getTotalNum());
        assertEquals(tomorrow(), right.getOutput().getBookingDate().getTime());

        // the Base64 phone numbers come back as they were typed
        GetLastBookingInvokeItem last = new GetLastBookingInvokeItem(device);
        call(last, 3, 1);
        Booking booking = last.getResultObject();
        assertEquals(mobile, new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), UTF8));
        assertEquals(contact, new String(Base64.decode(booking.getContactNum(), Base64.DEFAULT), UTF8));
    }

    /** Books the first free slot of tomorrow for the device and returns its access code. */
    private String add(String device, String mobile, String contact) {
        GetDisplayTimeSlotsInvokeItem slots = new GetDisplayTimeSlotsInvokeItem(new java.util.Date(tomorrow()));
        call(slots, 3, 1);
        String free = null;
        for (TimeSlot slot : slots.getOutput()) {
            if (free == null && slot.isActive()) {
                free = slot.getDuration();
            }
        }
        Booking booking = new Booking();
        booking.setBookingDate(new java.util.Date(tomorrow()));
        booking.setTimeSlot(free);
        booking.setDeviceToken(device);
        booking.setFirstName("Ann");
        booking.setLastName("Lee");
        booking.setOrgName("ACME");
        booking.setOrgType("3");
        booking.setJobTitle("Engineer");
        booking.setEmail("ann@example.com");
        booking.setMobileConvertBase64(mobile);
        booking.setContactNumConvertBase64(contact);
        booking.setTotalNum(2);
        booking.setLanguage(LanguageEnum.English);
        AddBookingInvokeItem add = new AddBookingInvokeItem(booking);
        call(add, 3, 1);
        assertEquals("BOOKING002", add.getCommonResult().getReCode());

        GetBookingHistoryByUserCodeInvokeItem history = new GetBookingHistoryByUserCodeInvokeItem(device);
        call(history, 3, 1);
        for (Booking b : history.getOutput()) {
            if (free.equals(b.getTimeSlot()) && b.getBookingDate().getTime() == tomorrow()) {
                return b.getAccessCode();
            }
        }
        throw new AssertionError("booking not in the device's history");
    }

    private static long tomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 1);
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Invokes the item and idles the main looper (where answers arrive) until the expected number
     * of callbacks came, then a little longer to catch any extra one. Each callback is recorded as
     * "ok|fail", "cache|net" and, for ok, the parsed result at that moment.
     */
    private List<String> call(final BaseInvokeItem<?> item, int invokeType, int expected) {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        engine.invokeAsync(item, invokeType, new HttpEngineCallback<HttpInvokeItem>() {
            @Override
            public void handleSuccess(HttpInvokeItem i, boolean isFromCache) {
                events.add("ok " + (isFromCache ? "cache " : "net ") + i.getResultObject());
            }

            @Override
            public void handleFailure(HttpInvokeItem i, boolean isFromCache) {
                events.add("fail " + (isFromCache ? "cache" : "net"));
            }
        });
        for (int i = 0; i < 500 && events.size() < expected; i++) {
            idle();
        }
        for (int i = 0; i < 25; i++) {
            idle();
        }
        return events;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
