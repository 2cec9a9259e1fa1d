/*
 * Shows a home screen that greets the visitor and shows their latest booking, and turns the
 * location button into a door-unlock button when a door beacon is seen and the server confirms a
 * qualifying booking. Each start reloads the cached first name, fetches the latest booking by
 * device id, plays the panel slide-in animations and binds the app-wide BeaconManager. Door
 * regions come from the shared ApplicationLoader map under "door", read both when the beacon
 * service connects and when the beacon-data-loaded notification arrives. Ranging results start one
 * booking check guarded by isDetection, and leaving the region resets the flag and the button.
 */
package cn.mm.hkstp.hkstp;

import android.app.Activity;
import android.common.DateTimeUtility;
import android.common.DeviceUtility;
import android.common.LoadViewUtils;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.utils.CommonUtils;
import android.common.utils.NotificationCenter;
import android.common.utils.SpUtils;
import android.common.xutlis.Global;
import android.common.xutlis.ObjectUtils;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mm.hkstp.ApplicationLoader;
import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.invokeItem.GetLatestOneBookingInvokeItem;
import cn.mm.hkstp.hkstp.invokeItem.IsMeetBookingedEarly5InvokeItem;
import cn.mm.hkstp.hkstp.tools.BleTool;
import cn.mm.hkstp.map.IndoorMapActivity;
import cn.mm.hkstp.map.entity.PushEntity;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import milatro.core.BaseApplication;
import milatro.core.ZBaseActivity;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconConsumer;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.MonitorNotifier;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;

public class HkstpSecondHomeActivity extends ZBaseActivity implements BeaconConsumer, NotificationCenter.NotificationCenterDelegate {

    private String TAG = HkstpSecondHomeActivity.class.getSimpleName();

    private Activity mActivity;
    /**
     * Language preference read once in onCreate; 0 and 1 are the only values any branch here
     * handles. Switching language kills the process, so this copy is never refreshed while the
     * screen lives.
     */
    private int lan;

    private TextView heyTv;
    private RelativeLayout shadeRl, bottomRl;
    private ImageView switchLanIv, locationIv;
    private TextView nameTv, dateTv, timeTv;
    private LinearLayout bookingContentLL;

    private TextView bookingTv;
    private TextView aboutTv;

    private BeaconManager beaconManager;
    private Region lockRegion;
    private MonitorNotifier monitorNotifier;
    private RangeNotifier rangeNotifier;

    /**
     * True from the moment a door beacon starts a booking check until that check fails or returns
     * false, or the door region is exited; while true, further ranging results start no new check.
     */
    private boolean isDetection = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        lan = (((BaseApplication) getApplication())).getLanguageSettingPref();
        setContentView(R.layout.activity_hkstp_home_second);

        initView();

        //注册观察者，beacon数据加载完成
        NotificationCenter.getInstance().addObservers(this,
                NotificationCenter.notifyLoadBeaconDataComplete);
    }

    @Override
    protected void onStart() {
        super.onStart();
        heyTv.setVisibility(View.VISIBLE);
        // The name is first shown from the cached preference and may be replaced when the booking
        // request below returns.
        initName();
        getLatestOneBooking();

        // slide the shade panel in from the top and the bottom panel in from below
        TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                -1, Animation.RELATIVE_TO_SELF, 0);
        // The shade starts one of its own heights above its place (-1) and lands there after 500
        // ms; fill-after holds it at the end position.
        translateAnimation.setFillAfter(true);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                shadeRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(500);
        shadeRl.startAnimation(translateAnimation);


        // Mirror of the shade: starts one of its own heights below (+1) and rises over 1500 ms,
        // three times as long as the shade's 500 ms.
        TranslateAnimation translateAnimation2 = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF,
                1, Animation.RELATIVE_TO_SELF, 0);
        translateAnimation2.setFillAfter(true);
        translateAnimation2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomRl.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation2.setDuration(1500);
        bottomRl.startAnimation(translateAnimation2);

        beaconManager = BeaconManager.getInstanceForApplication(this);
        // Binding asks the manager to connect its service; onBeaconServiceConnect runs once it is
        // ready, and onStop undoes the bind.
        beaconManager.bind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        BleTool bleTool = new BleTool(mActivity);
        // A fresh BleTool runs its Bluetooth check on every resume, including returns from other
        // screens.
        bleTool.checkBluetooth();
    }

    private void initName() {
        // Falls back to "" when nothing is stored; an empty or missing name hides the name view
        // entirely.
        String name = (String) SpUtils.get(mActivity, "first_name", "");
        if (!TextUtils.isEmpty(name)) {
            nameTv.setVisibility(View.VISIBLE);
            nameTv.setText(name.toUpperCase());
        } else {
            nameTv.setVisibility(View.GONE);
            nameTv.setText("");
        }
    }

    private void initView() {
        heyTv = (TextView) findViewById(R.id.tv_hey);

        shadeRl = (RelativeLayout) findViewById(R.id.rl_shade);
        bottomRl = (RelativeLayout) findViewById(R.id.rl_bottom);

        switchLanIv = (ImageView) findViewById(R.id.iv_second_home_switch_lan);

        locationIv = (ImageView) findViewById(R.id.iv_location);

        bookingTv = (TextView) findViewById(R.id.tv_booking);
        aboutTv = (TextView) findViewById(R.id.tv_about);

        nameTv = (TextView) findViewById(R.id.tv_booking_name);
        dateTv = (TextView) findViewById(R.id.tv_booking_date);
        timeTv = (TextView) findViewById(R.id.tv_booking_time);
        bookingContentLL = (LinearLayout) findViewById(R.id.ll_booking_content);

        // Reads the preference again into a local that shadows the field; 0 and 1 choose the
        // button images, and any other value leaves the images as set by the layout.
        int lan = (((BaseApplication) getApplication())).getLanguageSettingPref();

        switch (lan) {
            case 0:
                switchLanIv.setImageResource(R.drawable.btn_switch_zh_lan_selector);
                break;
            case 1:
                switchLanIv.setImageResource(R.drawable.btn_switch_en_lan_selector);
                break;
        }
        switchLanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {
                    // Toggle: 0 becomes 1 and 1 becomes 0; any other value is saved back unchanged
                    // and its icon is left as is.
                    int lan = ((BaseApplication) getApplication()).getLanguageSettingPref();
                    switch (lan) {
                        case 0:
                            lan = 1;
                            switchLanIv.setImageResource(R.drawable.btn_switch_en_lan_selector);
                            break;
                        case 1:
                            lan = 0;
                            switchLanIv.setImageResource(R.drawable.btn_switch_zh_lan_selector);
                            break;
                    }
                    ((BaseApplication) getApplication()).setLanguageSettingPref(lan);

                    // The loading view covers the 1000 ms wait before the restart below; the
                    // preference is written first so the restarted process reads the new value.
                    LoadViewUtils.show(mActivity, R.string.loading_view_normal_msg);

                    // restart the app from the splash screen so the new language is applied
                    Global.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, HkstpSplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                            LoadViewUtils.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }, 1000L);
                }
            }
        });


        // Location icon by language: 0 uses the en drawable and 1 the zh drawable, the reverse of
        // the switch-icon pairing above.
        switch (lan) {
            case 0:
                locationIv.setImageResource(R.drawable.ic_hkstp_home_second_location_en);
                break;
            case 1:
                locationIv.setImageResource(R.drawable.ic_hkstp_home_second_location_zh);
                break;
        }
        locationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the indoor map; setLocationEnable later installs the same action again
                // when unlock mode is cleared.
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, IndoorMapActivity.class);
                    startActivity(intent);
                }
            }
        });


        bookingTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, HkstpBookingActivity.class);
                    startActivity(intent);
                }
            }
        });

        aboutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!CommonUtils.isFastDoubleClick()) {
                    Intent intent = new Intent(mActivity, QWebViewActivity.class);
                    intent.putExtra("uri", "https://portal.example/services/app/");
                    startActivity(intent);
                }
            }
        });
    }

    private void getLatestOneBooking() {
        // The device id is the only key the request carries, so the latest booking is looked up
        // per device.
        GetLatestOneBookingInvokeItem invokeItem = new GetLatestOneBookingInvokeItem(DeviceUtility.getDeviceId(mActivity));

        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(invokeItem, 4, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                Booking booking = ((GetLatestOneBookingInvokeItem) item).getOutput();

                // A null booking leaves the cached name untouched; a booking without a first name
                // stores "", so the next initName hides the name.
                if (booking != null) {
                    String firstName = TextUtils.isEmpty(booking.getFirstName()) ? "" : booking.getFirstName();
                    SpUtils.put(mActivity, "first_name", firstName);
                }

                // Called even for null, so that the booking panel is hidden when there is no
                // booking.
                initBookingView(booking);
            }

            // On failure the screen keeps what initName and any earlier booking view left.
            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {

            }
        });
    }


    private void initBookingView(Booking booking) {
        if (booking != null) {
            String firstName = booking.getFirstName();
            if (!TextUtils.isEmpty(firstName)) {
                nameTv.setVisibility(View.VISIBLE);
                nameTv.setText(firstName.toUpperCase());
            } else {
                nameTv.setVisibility(View.GONE);
                nameTv.setText("");
            }

            bookingContentLL.setVisibility(View.VISIBLE);

            // The calendar supplies only the month; the day text comes from formatting the same
            // date with pattern "d".
            Date date = booking.getBookingDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            String[] months = getResources().getStringArray(R.array.months);

            String day = "";
            // Example: a booking on 5 March gives months[2] + " 5" for lan 0, and months[2] + "
            // 5日" with both text views at size 20 for lan 1. Calendar.MONTH is zero-based, so the
            // months array must start with January. Any other lan leaves the day empty.
            switch (lan) {
                case 0:
                    day = DateTimeUtility.getDateTimeString(booking.getBookingDate(), "d");
                    break;
                case 1:
                    day = DateTimeUtility.getDateTimeString(booking.getBookingDate(), "d");
                    day = day + "日";
                    dateTv.setTextSize(20);
                    timeTv.setTextSize(20);
                    break;
            }
            dateTv.setText(months[calendar.get(Calendar.MONTH)] + " " + day);

            String timeSlot = booking.getTimeSlot();
            timeTv.setText(timeSlot);
        } else {
            bookingContentLL.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        if (beaconManager != null) {
            beaconManager.unbind(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observer removal mirrors the registration in onCreate, so a later beacon-data
        // notification cannot reach a destroyed screen.
        NotificationCenter.getInstance().removeObserver(this,
                NotificationCenter.notifyLoadBeaconDataComplete);
        if (beaconManager != null) {
            beaconManager.removeMonitoreNotifier(monitorNotifier);
            beaconManager.removeRangeNotifier(rangeNotifier);
        }
    }

    @Override
    public void onBeaconServiceConnect() {
        // The manager is the app's and keeps every notifier: each connect (one per start) replaces
        // this screen's pair, which stays until destroy, so a door left while stopped still resets
        // the button.
        beaconManager.removeMonitoreNotifier(monitorNotifier);
        beaconManager.removeRangeNotifier(rangeNotifier);
        // Assigning the field inside the call keeps the reference that the removals above and
        // onDestroy need.
        beaconManager.addMonitorNotifier(monitorNotifier = new MonitorNotifier() {
            @Override
            public void didEnterRegion(Region region) {
                Log.i(TAG, "I just saw an beacon for the first time!");
            }

            @Override
            public void didExitRegion(Region region) {
                Log.i(TAG, "I no longer see an beacon");
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the door region counts. Exit events arrive only for monitored
                        // regions, and in this class monitoring is started only in
                        // didReceivedNotification. The reset runs on the UI thread because it
                        // changes locationIv.
                        if (region.equals(lockRegion)) {
                            isDetection = false;
                            setEnable(Type.LOCATION);
                        }
                    }
                });
            }

            @Override
            public void didDetermineStateForRegion(
                    int state,
                    Region region) {
                Log.i(TAG, "I have just switched from seeing/not seeing beacons: " + state);
            }
        });
        beaconManager.addRangeNotifier(rangeNotifier = new RangeNotifier() {
            @Override
            public void didRangeBeaconsInRegion(
                    Collection<Beacon> beacons,
                    Region region) {

                handleBeacons(beacons, region);
            }
        });

        // Covers door data that loaded before the service connected; this path only ranges, so
        // exit events still depend on didReceivedNotification starting monitoring.
        startRangingBeaconsInLockRegion();
    }

    private void handleBeacons(Collection<Beacon> beacons, Region region) {
        // The loop body does not depend on the beacon: the first pass sets isDetection, so one
        // callback starts at most one check, and only for the door region.
        if (!ObjectUtils.isEmpty(beacons)) {
            for (Beacon beacon : beacons) {
                if (region.equals(lockRegion) && !isDetection) {
                    isDetection = true;
                    checkMeetBookingEarly();
                }
            }
        }
    }

    private void checkMeetBookingEarly() {
        IsMeetBookingedEarly5InvokeItem isMeetBookingedEarly5InvokeItem =
                new IsMeetBookingedEarly5InvokeItem(DeviceUtility.getDeviceId(mActivity));

        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(isMeetBookingedEarly5InvokeItem, 3, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                boolean is = (Boolean) item.getResultObject();

                // True switches the button to unlock mode and leaves isDetection set, so no new
                // check starts until the region is exited; false clears the flag so the next
                // ranging result asks again.
                if (is) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setEnable(Type.LOCK);
                        }
                    });
                } else {
                    isDetection = false;
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                // A failed request also clears the flag, so the next ranging result retries.
                isDetection = false;
            }
        });
    }

    /**
     * Plain int codes for setEnable: LOCK switches to the unlock button and LOCATION switches back
     * to the map button.
     */
    static class Type {
        public static int LOCK = 1;
        public static int LOCATION = 2;
    }

    private void startRangingBeaconsInLockRegion() {
        try {
            // Nothing is ranged while the shared map has no "door" entries, and lockRegion then
            // keeps whatever it held before.
            if (ObjectUtils.isEmpty(ApplicationLoader.pushEntityHashMap.get("door"))) {
                return;
            }

            List<PushEntity> pushEntities = ApplicationLoader.pushEntityHashMap.get("door");
            for (int i = 0; i < pushEntities.size(); ++i) {
                PushEntity pushEntity = pushEntities.get(i);
                List<Region> regions = pushEntity.getRegions();

                if (!ObjectUtils.isEmpty(regions)) {
                    // The first door entry that has any regions wins, and only its first region is
                    // used.
                    lockRegion = regions.get(0);
                    break;
                }
            }

            // lockRegion may also still hold a region picked earlier by didReceivedNotification.
            if (lockRegion != null) {
                beaconManager.startRangingBeaconsInRegion(lockRegion);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void setEnable(int type) {
        if (type == Type.LOCK) {
            setLockEnable();
        } else if (type == Type.LOCATION) {
            setLocationEnable();
        }
    }

    private void setLockEnable() {
        // Shows the open icon for the language; other lan values keep the current icon. The click
        // is replaced either way, so a tap broadcasts the unlock action with the device address
        // extra.
        if (lan == 0) {
            locationIv.setImageResource(R.drawable.ic_hkstp_home_second_open_en);
        } else if (lan == 1) {
            locationIv.setImageResource(R.drawable.ic_hkstp_home_second_open_zh);
        }
        locationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("cn.mm.bluetooth.le.UNLOCK");
                intent.putExtra("macAddress", "20:91:48:4D:D0:EE");
                sendBroadcast(intent);
            }
        });

    }

    private void setLocationEnable() {

        if (lan == 0) {
            locationIv.setImageResource(R.drawable.ic_hkstp_home_second_location_en);
        } else if (lan == 1) {
            locationIv.setImageResource(R.drawable.ic_hkstp_home_second_location_zh);
        }
        // Restores the map click that initView installed, undoing setLockEnable.
        locationIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, IndoorMapActivity.class);
                startActivity(intent);
            }
        });
    }

    private void stopRangingBeaconsInLockRegion() {
        try {
            beaconManager.stopRangingBeaconsInRegion(lockRegion);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // BeaconConsumer routes the manager's unbind through this method, so stopping the screen
        // also stops ranging the door region.
        super.unbindService(conn);

        stopRangingBeaconsInLockRegion();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Repeats the door-region choice of startRangingBeaconsInLockRegion and also starts
        // monitoring, which delivers the didExitRegion that resets the button.
        if (id == NotificationCenter.notifyLoadBeaconDataComplete) {
            try {
                if (ObjectUtils.isEmpty(ApplicationLoader.pushEntityHashMap.get("door"))) {
                    return;
                }

                List<PushEntity> pushEntities = ApplicationLoader.pushEntityHashMap.get("door");
                for (int i = 0; i < pushEntities.size(); ++i) {
                    PushEntity pushEntity = pushEntities.get(i);
                    List<Region> regions = pushEntity.getRegions();

                    if (!ObjectUtils.isEmpty(regions)) {
                        lockRegion = regions.get(0);
                        break;
                    }
                }

                if (lockRegion != null) {
                    beaconManager.startMonitoringBeaconsInRegion(lockRegion);
                    beaconManager.startRangingBeaconsInRegion(lockRegion);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
