package android.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * In-process publish/subscribe keyed by int ids. Delivery is synchronous on the posting thread
 * (always the main thread here).
 */
public class NotificationCenter {

    /** The push list is loaded and turned into beacon regions. No args. */
    public static final int notifyLoadBeaconDataComplete = 1;
    /** A step picked in the step list. Args: NPDirectionalHint. */
    public static final int transferHint = 2;
    /** A route asked for. Args: PoiItem start, PoiItem end, String startText, String endText. */
    public static final int navigateNotificationFromNavigationSearch = 3;
    /** A category picked in search. Args: SearchCategoryEntity. */
    public static final int searchCategoryResultFormSearch = 4;
    /** A place picked in search. Args: PoiItem. */
    public static final int searchPoiResultFormSearch = 5;

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter sInstance = new NotificationCenter();

    private final HashMap<Integer, List<Object>> observers = new HashMap<>();

    public static NotificationCenter getInstance() {
        return sInstance;
    }

    public synchronized void addObservers(Object observer, int id) {
        List<Object> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(Object observer, int id) {
        List<Object> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<Object> copy;
        synchronized (this) {
            List<Object> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            // a copy, so an observer may remove itself or others while the post runs
            copy = new ArrayList<>(list);
        }
        for (Object observer : copy) {
            ((NotificationCenterDelegate) observer).didReceivedNotification(id, args);
        }
    }
}
