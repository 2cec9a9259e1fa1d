package cn.mm.hkstp.hkstp;

import android.app.Application;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.Global;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import cn.mm.hkstp.BaseInvokeItem;
import cn.mm.hkstp.Calls;
import cn.mm.hkstp.TestServer;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LanguageEnum;
import cn.mm.hkstp.hkstp.invokeItem.CancelBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.GetLastBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.IsBookingedByDeviceTokenInvokeItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The booking calls through the app's HTTP engine and invoke items, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BookingCallsTest {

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
        Calls.book(device, Calls.day(1));
        String code = Calls.call(new GetLastBookingInvokeItem(device)).getResultObject().getAccessCode();
        // 1: a hit answers from the cache without asking the network
        assertEquals(Arrays.asList("ok cache false"), call(new IsBookingedByDeviceTokenInvokeItem(device), 1, 1));
        // 0: the cached copy, then the network's
        assertEquals(Arrays.asList("ok cache false", "ok net true"), call(new IsBookingedByDeviceTokenInvokeItem(device), 0, 2));
        // 4: like 0, but a network answer equal to the cached one is not reported again
        assertEquals(Arrays.asList("ok cache true"), call(new IsBookingedByDeviceTokenInvokeItem(device), 4, 1));
        assertEquals("BOOKING000", Calls.call(new CancelBookingInvokeItem(code, LanguageEnum.English)).getCommonResult().getReCode());
        assertEquals(Arrays.asList("ok cache true", "ok net false"), call(new IsBookingedByDeviceTokenInvokeItem(device), 4, 2));
    }

    @Test
    public void phoneNumbersComeBackAsTyped() {
        String device = "visitor-" + UUID.randomUUID();
        Calls.book(device, Calls.day(1));
        // the Base64 phone numbers come back as they were typed (Calls.book's)
        Booking booking = Calls.call(new GetLastBookingInvokeItem(device)).getResultObject();
        assertEquals("+852 9123 4567", new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("+852 9123 4567 (辦公室)", new String(Base64.decode(booking.getContactNum(), Base64.DEFAULT), StandardCharsets.UTF_8));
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
            Calls.idle(20);
        }
        for (int i = 0; i < 25; i++) {
            Calls.idle(20);
        }
        return events;
    }
}
