package android.common.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotificationCenterTest {

    private static class Recorder implements NotificationCenter.NotificationCenterDelegate {
        final List<Object[]> received = new ArrayList<>();

        @Override
        public void didReceivedNotification(int id, Object... args) {
            received.add(args);
        }
    }

    @Test
    public void observerGetsArgsOfItsIdUntilRemoved() {
        NotificationCenter center = NotificationCenter.getInstance();
        Recorder recorder = new Recorder();
        center.addObservers(recorder, NotificationCenter.navigateNotificationFromNavigationSearch);

        center.postNotificationName(NotificationCenter.searchPoiResultFormSearch, "other id");
        center.postNotificationName(NotificationCenter.navigateNotificationFromNavigationSearch,
                "start", "end", "From", "To");
        assertEquals(1, recorder.received.size());
        assertArrayEquals(new Object[]{"start", "end", "From", "To"}, recorder.received.get(0));

        center.removeObserver(recorder, NotificationCenter.navigateNotificationFromNavigationSearch);
        center.postNotificationName(NotificationCenter.navigateNotificationFromNavigationSearch,
                "start", "end", "From", "To");
        assertEquals(1, recorder.received.size());
    }
}
