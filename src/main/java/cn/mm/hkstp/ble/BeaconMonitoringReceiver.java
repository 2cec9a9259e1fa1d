/*
 * Reacts to beacon region entry and exit broadcasts by showing dialogs or notifications for the
 * "door", "promotion" and "event" entries held in ApplicationLoader.pushEntityHashMap. On entry,
 * onReceive starts two asynchronous booking checks keyed by the device id: a true answer from the
 * first runs lock, and a true answer from the second runs promotion and then event. Each of these
 * walks its entity list, matches the region, applies a throttle, then shows a full-screen
 * system-alert dialog when AppUtils.isActivityForeground reports the app in front, or posts a
 * notification otherwise. On exit, cancelPromotion clears the region's flag in each promotion
 * entity and removes the promotion dialog and notification.
 */
package cn.mm.hkstp.ble;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.common.DeviceUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.utils.AppUtils;
import android.common.utils.SpUtils;
import android.common.xutlis.Global;
import android.common.xutlis.ObjectUtils;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.mm.hkstp.ApplicationLoader;
import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.HkstpFavorableActivity;
import cn.mm.hkstp.hkstp.QWebViewActivity;
import cn.mm.hkstp.hkstp.invokeItem.IsMeetBookingedEarly5InvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.IsMeetBookingedInvokeItem;
import cn.mm.hkstp.hkstp.tools.ShakeDetector;
import cn.mm.hkstp.hkstp.view.FavorableView;
import cn.mm.hkstp.hkstp.view.TriggerNavigationView;
import cn.mm.hkstp.map.IndoorMapActivity;
import cn.mm.hkstp.map.entity.PushEntity;

import com.roomorama.caldroid.CalendarHelper;

import hirondelle.date4j.DateTime;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.altbeacon.beacon.Region;

public class BeaconMonitoringReceiver extends BroadcastReceiver {
    /**
     * Kept after build so the last lock notification stays reachable; it is reassigned on every
     * background lock trigger and only ever posted under lock_notification_id.
     */
    private Notification lockNotification;
    private Notification pacificCoffeeNotification;
    private Notification busStationNotification;
    private Notification parkingNotification;
    /**
     * Fetched lazily in onReceive on the first broadcast that carries a region, so cancelPromotion
     * checks it for null before use.
     */
    private NotificationManager mNotificationManager;
    private Vibrator mVibrate;
    private ShakeDetector shakeDetector;
    /**
     * Reassigned on every foreground lock trigger; each dialog dismisses itself through the tag on
     * its view, not through this field.
     */
    private Dialog lockDialog;
    /**
     * Holds only the most recent promotion dialog, and cancelPromotion dismisses that one on
     * region exit; an earlier promotion dialog that is still showing is no longer reachable from
     * here.
     */
    private Dialog pacificCoffeeDialog;
    private Dialog busStationDialog;
    private Dialog parkingDialog;

    /**
     * Fixed id, so a newer lock notification replaces an older one in the status bar, and it
     * doubles as the PendingIntent request code.
     */
    private static final int lock_notification_id = 1000;
    /**
     * Fixed id shared by every promotion entity; cancelPromotion cancels by this id, which removes
     * whichever promotion notification was posted last.
     */
    private static final int pacific_coffee_notification_id = 1001;
    /**
     * Not final: event increments it after each notify, so every event notification gets its own
     * id and request code, and they stack instead of replacing each other.
     */
    private static int bus_station_notification_id = 1002;


    /**
     * Broadcasts without a "region" extra are ignored entirely; the action decides between the
     * entry path and the exit path.
     */
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The region is compared by equals against the regions of each PushEntity, so it must
        // match the entity's Region objects, not just be the same beacon.
        final Region region = intent.getParcelableExtra("region");
        if (region != null) {
            if (mNotificationManager == null) {
                mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }

            String action = intent.getAction();
            if (action.equals("cn.mm.bluetooth.le.ACTION_ENTRY_BEACON_REGION")) {
                // Both booking checks run asynchronously and independently, so lock may fire
                // before, after or without promotion/event; a failed request reports false and
                // nothing is shown for that branch.
                isMeetBookingedEarly5(context, new OnIsMeetedBookingedEarly5() {
                    @Override
                    public void OnIsMeetedBookingedEarly5(boolean is) {
                        if (is) {
                            lock(context, region);
                        }
                    }
                });
                isMeetBookinged(context, new OnIsMeetedBookinged() {

                    @Override
                    public void OnIsMeetedBookinged(boolean is) {
                        if (is) {
                            // promotion runs before event in the same callback, but each keeps its
                            // own throttle, so one can return early without blocking the other.
                            promotion(context, region);//summit promotion
                            event(context, region);
                        }
                    }
                });
            } else if (action.equals("cn.mm.bluetooth.le.ACTION_EXIT_BEACON_REGION")) {
                // Runs synchronously with no booking check, so leaving a region always clears its
                // promotion flag even when entry never showed anything.
                cancelPromotion(region);

            }
        }
    }

    /**
     * lock
     * @param context
     * @param region
     */
    private void lock(final Context context, Region region) {
        // Works only when the "door" list is non-empty; an absent key yields null, which
        // ObjectUtils.isEmpty is relied on to treat as empty.
        if (!ObjectUtils.isEmpty(ApplicationLoader.pushEntityHashMap.get("door"))) {
            List<PushEntity> pushEntities = ApplicationLoader.pushEntityHashMap.get("door");
            for (int i = 0; i < pushEntities.size(); i++) {
                final PushEntity pushEntity = pushEntities.get(i);
                List<Region> regions = pushEntity.getRegions();
                // Only entities whose region list contains the entered region are considered.
                if (regions.contains(region)) {
                    // The last trigger time is stored in SharedPreferences under the entity's
                    // event type, with 0 meaning never triggered.
                    long time = (Long) SpUtils.get(context, pushEntity.getEventType(), 0L);
                    if (time != 0) {
                        // A trigger already recorded today returns from the whole method, so later
                        // door entities in the list are not checked on this pass either.
                        if (isToday(new Date(time))) {
                            return;
                        }
                    }
                    // The timestamp is saved before anything is shown, so a dialog or notification
                    // that fails to appear still counts as today's trigger.
                    SpUtils.put(context, pushEntity.getEventType(), new Date().getTime());

                    if (AppUtils.isActivityForeground(context, context.getString(R.string.main_app_name))) {
                        // Built on Global.getContext() and typed as a system alert, so it can
                        // appear over other screens without an activity owning it.
                        lockDialog = new Dialog(Global.getContext(), R.style.HkstpFavoriteView);
                        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕管理器
                        final Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
                        WindowManager.LayoutParams layoutParams = lockDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                        layoutParams.height = display.getHeight(); // 高度设置为屏幕
                        layoutParams.width = display.getWidth(); // 宽度设置为屏幕
                        lockDialog.getWindow().setAttributes(layoutParams);
                        lockDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                        final TriggerNavigationView navigationView = new TriggerNavigationView(Global.getContext());
                        // The dialog is stored as the view's tag so both click listeners can find
                        // and dismiss the dialog that hosts them.
                        navigationView.setTag(lockDialog);
                        navigationView.setData(pushEntity);
                        navigationView.setOnOKClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // A non-empty localized URI opens the web view flagged with
                                // "lock"; an empty one sends an unlock broadcast carrying a fixed
                                // MAC address instead.
                                if (!TextUtils.isEmpty(pushEntity.getUriByLan(context))) {
                                    Intent intent = new Intent(context, QWebViewActivity.class);
                                    intent.putExtra("lock", true);
                                    intent.putExtra("uri", pushEntity.getUriByLan(context));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent("cn.mm.bluetooth.le.UNLOCK");
                                    intent.putExtra("macAddress", "20:91:48:4D:D0:EE");
                                    context.sendBroadcast(intent);
                                }
                                Dialog dialog = (Dialog) navigationView.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        navigationView.setOnCancelCliclListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) navigationView.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        // The navigation view fills the full-screen window sized above from the
                        // display's width and height.
                        lockDialog.addContentView(navigationView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        lockDialog.show();
                    } else {

                        // The PendingIntent mirrors the dialog's OK button: an activity intent
                        // when a URI exists, a broadcast intent otherwise, both under the same
                        // request code.
                        PendingIntent pendingIntent = null;
                        if (!TextUtils.isEmpty(pushEntity.getUriByLan(context))) {
                            Intent intent = new Intent(context, QWebViewActivity.class);
                            intent.putExtra("lock", true);
                            intent.putExtra("uri", pushEntity.getUriByLan(context));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // FLAG_UPDATE_CURRENT with the fixed request code means a later lock
                            // trigger overwrites the extras of any earlier pending lock intent.
                            pendingIntent = PendingIntent.getActivity(context, lock_notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        } else {
                            Intent intent = new Intent("cn.mm.bluetooth.le.UNLOCK");
                            intent.putExtra("macAddress", "20:91:48:4D:D0:EE");
                            pendingIntent = PendingIntent.getBroadcast(context, lock_notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                        builder.setTicker(pushEntity.getContentByLan(context));  //通知首次出现在通知栏，带上升动画效果的
                        // From Lollipop on, the notification also gets a full-screen intent,
                        // public lock-screen visibility and the small monochrome icon; older
                        // versions only get the full-colour icon.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setFullScreenIntent(pendingIntent, true);
                            builder.setCategory(Notification.CATEGORY_MESSAGE);
                            builder.setSmallIcon(R.drawable.ic_small_notification); //设置通知小ICON
                            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        } else {
                            builder.setSmallIcon(R.drawable.ic_notification); //设置通知小ICON
                        }
                        builder.setContentIntent(pendingIntent);
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_notification)); //设置通知大图标
                        builder.setContentTitle(pushEntity.getPreNameByLan(context)); // 设置通知标题
                        builder.setContentText(pushEntity.getContentByLan(context)); // 设置通知内容
                        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                        // Auto-cancel removes the notification once the user taps it and the
                        // pending intent fires.
                        builder.setAutoCancel(true);
                        lockNotification = builder.build();
                        mNotificationManager.notify(lock_notification_id, lockNotification);
                    }

                }
            }
        }

    }

    /**
     * summit promotion
     * @param context
     * @param region
     */
    private void promotion(final Context context, Region region) {
        // Unlike lock, promotions are throttled by the per-entity region map, a shared 30-minute
        // gate and a shared counter, not by a per-day timestamp.
        if (!ObjectUtils.isEmpty(ApplicationLoader.pushEntityHashMap.get("promotion"))) {
            List<PushEntity> pushEntities = ApplicationLoader.pushEntityHashMap.get("promotion");
            for (int i = 0; i < pushEntities.size(); i++) {
                final PushEntity pushEntity = pushEntities.get(i);
                HashMap<Region, Boolean> hashMap = pushEntity.getRegionMap();
                // An entity already flagged true for any of its regions is skipped until
                // cancelPromotion clears every flag, so moving between its regions does not
                // re-trigger it.
                if (!hashMap.containsValue(true)) {
                    List<Region> regions = pushEntity.getRegions();
                    if (regions.contains(region)) {
                        //Time Interval
                        int promitionTime = ApplicationLoader.appConfiguration.getIntFromDb("promitionTime", 0);
                        if (promitionTime != 0) {
                            return;
                        }
                        // Stores 1 together with a date 1 * 30 * 60 * 1000 = 1,800,000 ms (30
                        // minutes) after now; the gate is set before the count check, so a
                        // promotion refused by the count still starts a new 30-minute window.
                        ApplicationLoader.appConfiguration.setInt("promitionTime", 1, new Date(new Date().getTime() + 1 * 30 * 60 * 1000));

                        //limit the number of promotions per day, the counter expires at the start of the next day
                        int promitionCount = ApplicationLoader.appConfiguration.getIntFromDb("promitionCount", 1);
                        if (promitionCount > 2) {
                            return;
                        }
                        // Builds local midnight of tomorrow: add one day (the last day of a month
                        // rolls over to day 1 of the next), then add 1 to the zero-based Calendar
                        // month because DateTime months start at 1.
                        Calendar calendar = Calendar.getInstance();
                        calendar.clear();
                        calendar.setTime(new Date());
                        calendar.add(Calendar.DATE, 1);
                        int year = calendar.get(Calendar.YEAR);
                        int monthOfYear = calendar.get(Calendar.MONTH);
                        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                        DateTime dateTime = new DateTime(year, monthOfYear + 1, dayOfMonth, 0, 0, 0, 0);
                        ApplicationLoader.appConfiguration.setInt("promitionCount", promitionCount + 1, CalendarHelper.convertDateTimeToDate(dateTime));

                        // Flags only the entered region as true; the entity is marked as shown
                        // before the dialog or notification is built.
                        Iterator<Map.Entry<Region, Boolean>> iter = hashMap.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<Region, Boolean> entry = iter.next();
                            Region key = entry.getKey();
                            if (key.equals(region)) {
                                hashMap.put(key, true);
                            }
                        }
                        if (AppUtils.isActivityForeground(context, context.getString(R.string.main_app_name))) {
                            // Saved in the field so a later exit from the region can dismiss it;
                            // the layout setup matches the lock dialog.
                            pacificCoffeeDialog = new Dialog(Global.getContext(), R.style.HkstpFavoriteView);
                            final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕管理器
                            final Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
                            WindowManager.LayoutParams layoutParams = pacificCoffeeDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                            layoutParams.height = display.getHeight(); // 高度设置为屏幕
                            layoutParams.width = display.getWidth(); // 宽度设置为屏幕
                            pacificCoffeeDialog.getWindow().setAttributes(layoutParams);
                            pacificCoffeeDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                            final FavorableView favorableView = new FavorableView(Global.getContext());
                            favorableView.setTag(pacificCoffeeDialog);
                            favorableView.setData(pushEntity);
                            favorableView.setOnOKClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // The whole PushEntity is passed as an extra, so
                                    // HkstpFavorableActivity receives the promotion data directly
                                    // rather than looking it up.
                                    Intent intent = new Intent(context, HkstpFavorableActivity.class);
                                    intent.putExtra("PushEntity", pushEntity);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                    Dialog dialog = (Dialog) favorableView.getTag();
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            favorableView.setOnCancelCliclListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Dialog dialog = (Dialog) favorableView.getTag();
                                    if (dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            // Unlike the navigation dialogs, the promotion view wraps its content
                            // inside the full-screen window.
                            pacificCoffeeDialog.addContentView(favorableView, new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            pacificCoffeeDialog.show();

                        } else {
                            Intent intent = new Intent(context, HkstpFavorableActivity.class);
                            intent.putExtra("PushEntity", pushEntity);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // Fixed request code with FLAG_UPDATE_CURRENT: a newer promotion's
                            // entity replaces the extra in any pending promotion intent.
                            PendingIntent pendingIntent = PendingIntent.getActivity(context, pacific_coffee_notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                            builder.setTicker(pushEntity.getContentByLan(context));  //通知首次出现在通知栏，带上升动画效果的
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                builder.setFullScreenIntent(pendingIntent, true);
                                builder.setCategory(Notification.CATEGORY_MESSAGE);
                                builder.setSmallIcon(R.drawable.ic_small_notification); //设置通知小ICON
                                builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                            } else {
                                builder.setSmallIcon(R.drawable.ic_notification); //设置通知小ICON
                            }
                            // The large icon here is the launcher image, unlike the lock
                            // notification, which reuses its notification icon.
                            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_hkstp_launcher)); //设置通知大图标
                            builder.setContentTitle(pushEntity.getPreNameByLan(context)); // 设置通知标题
                            builder.setContentText(pushEntity.getContentByLan(context)); // 设置通知内容
                            builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE);
                            builder.setContentIntent(pendingIntent);
                            builder.setAutoCancel(true);//点击自动取消
                            pacificCoffeeNotification = builder.getNotification();
                            // Posted under the shared promotion id, so it replaces any promotion
                            // notification still showing and is the one cancelPromotion removes.
                            mNotificationManager.notify(pacific_coffee_notification_id, pacificCoffeeNotification);
                        }
                    }
                }

            }
        }
    }

    /**
     * cancel promotion
     * @param region
     */
    private void cancelPromotion(Region region) {
        // Clears flags for every promotion entity that lists the exited region, not just the last
        // one shown.
        if (!ObjectUtils.isEmpty(ApplicationLoader.pushEntityHashMap.get("promotion"))) {
            List<PushEntity> pushEntities = ApplicationLoader.pushEntityHashMap.get("promotion");
            for (int i = 0; i < pushEntities.size(); i++) {
                PushEntity pushEntity = pushEntities.get(i);
                HashMap<Region, Boolean> hashMap = pushEntity.getRegionMap();
                List<Region> regions = pushEntity.getRegions();
                // The exit is recorded for this region only, and only when the entity lists it.
                // This allows the entity to fire again after the user leaves all of its regions.
                // Only the entity that had entered the exited region and now has no region still
                // marked true dismisses the shared dialog and cancels the single promotion
                // notification.
                if (regions.contains(region) && hashMap.put(region, false) && !hashMap.containsValue(true)) {
                    // Dismisses only the dialog held in the field, which is the most recently
                    // shown promotion dialog.
                    if (pacificCoffeeDialog != null) {
                        pacificCoffeeDialog.dismiss();
                    }
                    if (mNotificationManager != null) {
                        mNotificationManager.cancel(pacific_coffee_notification_id);
                    }
                }
            }
        }

    }

    /**
     * trigger navigation
     *
     * @param context
     * @param region
     */
    private void event(final Context context, Region region) {
        // Event entries share lock's once-per-day rule keyed by event type, so a door and an event
        // entity with the same event type also share one daily slot.
        if (!ObjectUtils.isEmpty(ApplicationLoader.pushEntityHashMap.get("event"))) {
            List<PushEntity> pushEntities = ApplicationLoader.pushEntityHashMap.get("event");
            for (int i = 0; i < pushEntities.size(); i++) {
                final PushEntity pushEntity = pushEntities.get(i);
                List<Region> regions = pushEntity.getRegions();
                if (regions.contains(region)) {
                    long time = (Long) SpUtils.get(context, pushEntity.getEventType(), 0L);
                    if (time != 0) {
                        // As in lock, an event already triggered today ends the whole method,
                        // skipping later event entities for this entry.
                        if (isToday(new Date(time))) {
                            return;
                        }
                    }
                    SpUtils.put(context, pushEntity.getEventType(), new Date().getTime());

                    if (AppUtils.isActivityForeground(context, context.getString(R.string.main_app_name))) {
                        // Held only in a local variable, so nothing outside the view's own buttons
                        // can dismiss this dialog.
                        final Dialog navigationDialog = new Dialog(Global.getContext(), R.style.HkstpFavoriteView);
                        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE); // 获取屏幕管理器
                        final Display display = windowManager.getDefaultDisplay(); // 获取屏幕宽、高用
                        WindowManager.LayoutParams layoutParams = navigationDialog.getWindow().getAttributes(); // 获取对话框当前的参数值
                        layoutParams.height = display.getHeight(); // 高度设置为屏幕
                        layoutParams.width = display.getWidth(); // 宽度设置为屏幕
                        navigationDialog.getWindow().setAttributes(layoutParams);
                        navigationDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

                        final TriggerNavigationView navigationView = new TriggerNavigationView(Global.getContext());
                        navigationView.setTag(navigationDialog);
                        navigationView.setData(pushEntity);
                        navigationView.setOnOKClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The branch order is inverted here compared with lock: an empty
                                // URI opens the indoor map with START_FLAG "EVENT", and a URI
                                // opens the web view flagged with "event".
                                if (TextUtils.isEmpty(pushEntity.getUriByLan(context))) {
                                    Intent intent = new Intent(context, IndoorMapActivity.class);
                                    intent.putExtra("START_FLAG", "EVENT");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, QWebViewActivity.class);
                                    intent.putExtra("event", true);
                                    intent.putExtra("uri", pushEntity.getUriByLan(context));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }

                                Dialog dialog = (Dialog) navigationView.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        navigationView.setOnCancelCliclListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Dialog dialog = (Dialog) navigationView.getTag();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        navigationDialog.addContentView(navigationView, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        navigationDialog.show();

                    } else {

                        // The intent is chosen with the same rule as the dialog's OK button, so
                        // tapping the notification reaches the same screen.
                        Intent intent;
                        if (!TextUtils.isEmpty(pushEntity.getUriByLan(context))) {
                            intent = new Intent(context, QWebViewActivity.class);
                            intent.putExtra("event", true);
                            intent.putExtra("uri", pushEntity.getUriByLan(context));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        } else {
                            intent = new Intent(context, IndoorMapActivity.class);
                            intent.putExtra("START_FLAG", "EVENT");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        // The current counter value is both the request code and, just below, the
                        // notification id, so each event notification keeps its own pending
                        // intent.
                        PendingIntent pendingIntent = PendingIntent.getActivity(context, bus_station_notification_id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        // Uses the framework Notification.Builder and its constants, unlike the
                        // other two paths, which use the support NotificationCompat builder.
                        Notification.Builder builder = new Notification.Builder(context);
                        builder.setTicker(pushEntity.getContentByLan(context));  //通知首次出现在通知栏，带上升动画效果的
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            builder.setFullScreenIntent(pendingIntent, true);
                            builder.setCategory(Notification.CATEGORY_MESSAGE);
                            builder.setSmallIcon(R.drawable.ic_small_notification); //设置通知小ICON
                            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
                        } else {
                            builder.setSmallIcon(R.drawable.ic_notification); //设置通知小ICON
                        }
                        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_hkstp_launcher)); //设置通知大图标
                        // The title comes from a fixed string resource rather than the entity's
                        // localized name used by the lock and promotion notifications.
                        builder.setContentTitle(context.getString(R.string.beacon_trigger_notification_title)); // 设置通知标题
                        builder.setContentText(pushEntity.getContentByLan(context)); // 设置通知内容
                        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
                        builder.setContentIntent(pendingIntent);
                        builder.setAutoCancel(true);//点击自动取消
                        busStationNotification = builder.getNotification();
                        // Post-increment: the notification uses the current value, then the static
                        // counter moves on for the next event; being static, it is shared across
                        // receiver instances within the process.
                        mNotificationManager.notify(bus_station_notification_id++, busStationNotification);
                    }
                }
            }
        }
    }

    /**
     * is today
     *
     * @param date
     * @return
     */
    private boolean isToday(Date date) {
        // Compares year, month and day in the default time zone, so "today" follows the device's
        // local calendar; adding 1 to both months does not change the result.
        Calendar c1 = Calendar.getInstance();
        c1.setTime(date);
        int year1 = c1.get(Calendar.YEAR);
        int month1 = c1.get(Calendar.MONTH) + 1;
        int day1 = c1.get(Calendar.DAY_OF_MONTH);
        Calendar c2 = Calendar.getInstance();
        c2.setTime(new Date());
        int year2 = c2.get(Calendar.YEAR);
        int month2 = c2.get(Calendar.MONTH) + 1;
        int day2 = c2.get(Calendar.DAY_OF_MONTH);
        return year1 == year2 && month1 == month2 && day1 == day2;
    }

    /**
     * Receives the result of the early booking check; onReceive runs lock only when it is true.
     */
    public interface OnIsMeetedBookingedEarly5 {
        void OnIsMeetedBookingedEarly5(boolean is);
    }

    /**
     * Receives the result of the general booking check; onReceive runs promotion and event only
     * when it is true.
     */
    public interface OnIsMeetedBookinged {
        void OnIsMeetedBookinged(boolean is);
    }

    /**
     * is meet booking
     * @param context
     * @param onIsMeetedBookingedEarly5
     */
    private void isMeetBookingedEarly5(final Context context, final OnIsMeetedBookingedEarly5 onIsMeetedBookingedEarly5) {
        // The request is identified only by the device id, so the server answer applies to this
        // device, not to a user account.
        IsMeetBookingedEarly5InvokeItem isMeetBookingedEarly5InvokeItem = new IsMeetBookingedEarly5InvokeItem(DeviceUtility.getDeviceId(context));
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(isMeetBookingedEarly5InvokeItem,
                3, new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        if (onIsMeetedBookingedEarly5 != null) {
                            // The result object is cast and unboxed to boolean, so the booking
                            // engine must deliver a Boolean result for this item.
                            boolean is = (boolean) item.getResultObject();
                            onIsMeetedBookingedEarly5.OnIsMeetedBookingedEarly5(is);
                        }

                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        if (onIsMeetedBookingedEarly5 != null) {
                            onIsMeetedBookingedEarly5.OnIsMeetedBookingedEarly5(false);
                        }

                    }
                });
    }

    /**
     * is meet booking
     * @param context
     * @param onIsMeetedBookinged
     */
    private void isMeetBookinged(final Context context, final OnIsMeetedBookinged onIsMeetedBookinged) {
        IsMeetBookingedInvokeItem isMeetBookingedInvokeItem = new IsMeetBookingedInvokeItem(DeviceUtility.getDeviceId(context));
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(isMeetBookingedInvokeItem,
                3, new HttpEngineCallback() {
                    @Override
                    public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                        if (onIsMeetedBookinged != null) {
                            // Same unboxing as the early check; cached responses are passed on as
                            // well, since isCache is ignored.
                            boolean is = (boolean) item.getResultObject();
                            onIsMeetedBookinged.OnIsMeetedBookinged(is);
                        }

                    }

                    @Override
                    public void handleFailure(HttpInvokeItem item, boolean isCache) {
                        // Failure maps to false, so neither promotion nor event runs without a
                        // successful booking answer.
                        if (onIsMeetedBookinged != null) {
                            onIsMeetedBookinged.OnIsMeetedBookinged(false);
                        }

                    }
                });
    }
}
