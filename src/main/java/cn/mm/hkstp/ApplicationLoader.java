/*
 * Sets up the process on start: fonts, crash handling, HTTP, connectivity, databases, logging,
 * image loading and POI search. It then starts location tracking, fetches this device's last
 * booking and starts beacon monitoring. The beacon path requests a push list for a fixed building.
 * It turns each beacon of each push entity into a Region, groups the entities by event type in
 * shared static fields, and hands the regions to a RegionBootstrap. Region entry and exit come
 * back through the BootstrapNotifier callbacks and are rebroadcast as intents for the registered
 * BeaconMonitoringReceiver.
 */
package cn.mm.hkstp;

import android.common.DeviceUtility;
import android.common.db.DbManager;
import android.common.db.DbManagerImpl;
import android.common.db.utils.DbException;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.image.GImageLoader;
import android.common.parameter.ConnectivityUtility;
import android.common.utils.NotificationCenter;
import android.common.utils.SPConstant;
import android.common.utils.SpUtils;
import android.common.xutlis.Global;
import android.common.xutlis.ObjectUtils;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Base64;

import cn.mm.hkstp.ble.BeaconMonitoringReceiver;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmBooking;
import cn.mm.hkstp.hkstp.entity.LocalConfirmInfo;
import cn.mm.hkstp.hkstp.entity.PreferentialBeacon;
import cn.mm.hkstp.hkstp.invokeItem.GetLastBookingInvokeItem;
import cn.mm.hkstp.hkstp.tools.CustomCrashHandler;
import cn.mm.hkstp.map.entity.PushEntity;
import cn.mm.hkstp.map.invokeitem.PreferentialPushItem;
import cn.mm.hkstp.map.poisearch.PoiSearchUtility;
import cn.mm.hkstp.track.TrackerService;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.manager.db.SQLiteUtility;
import com.socks.library.KLog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import milatro.core.BaseApplication;

import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;

public class ApplicationLoader extends BaseApplication implements BootstrapNotifier {
    /**
     * Holds the regions built from the latest push answer. Each successful answer clears and
     * refills it, and it is handed to every RegionBootstrap created here.
     */
    private List<Region> mRegions = new ArrayList<>();
    private BeaconMonitoringReceiver beaconMonitoringReceiver;
    /**
     * Push entities grouped under the keys "promotion", "event" and "door". Cleared and rebuilt
     * by each answer of the push list, the cached one and the fresh one.
     */
    public static HashMap<String, List<PushEntity>> pushEntityHashMap = new HashMap<>();
    /**
     * Each successful push answer replaces this list. Entities without beacons stay in it, yet get
     * no regions and no group in pushEntityHashMap.
     */
    public static List<PushEntity> allPushEntities = new ArrayList<>();

    static {
        // Runs once when the class is loaded, so the native library is present before onCreate.
        System.loadLibrary("BLELocationEngine");
    }

    private Context mContext;
    /**
     * initTypeFace fills these fonts eagerly. The static getters fill them lazily when still null,
     * so callers get a font from any context.
     */
    private static Typeface enBoldTypeface;
    private static Typeface zhTypeface;
    private static Typeface enRegularTypeface;

    @Override
    public void didEnterRegion(Region region) {
        sendBroadCastWithExtraData("cn.mm.bluetooth.le.ACTION_ENTRY_BEACON_REGION", region);
    }

    @Override
    public void didExitRegion(Region region) {
        sendBroadCastWithExtraData("cn.mm.bluetooth.le.ACTION_EXIT_BEACON_REGION", region);
    }

    /**
     * State changes are ignored; only entry and exit are forwarded as broadcasts.
     */
    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

    /**
     * Puts the region in the extra "region" as a Parcelable. BeaconMonitoringReceiver, registered
     * in startBeacon for both actions, picks up the broadcast.
     */
    private void sendBroadCastWithExtraData(String action, Region region) {
        Intent intentBroadcast = new Intent();
        intentBroadcast.setAction(action);
        intentBroadcast.putExtra("region", (Parcelable) region);
        sendBroadcast(intentBroadcast);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Must be set before initTypeFace, which reads assets through it.
        mContext = this;

        initTypeFace();

        CustomCrashHandler customCrashHandler = CustomCrashHandler.getInstance();
        customCrashHandler.setCustomCrashHanler(getApplicationContext());
        Global.setContext(getAppContext());

        // HTTP must be configured here because getLastBooking and startBeacon below both send
        // requests through HttpFactory engines.
        HttpFactory.getInstance().config(getAppContext());
        ConnectivityUtility.initialize(getAppContext());

        SQLiteUtility.initialize(getAppContext());

        KLog.init(true);
        // HttpFactory derives the base URL from the given default, and that result configures the
        // image loader.
        String newBaseUrl = HttpFactory.serverUrl("https://203.0.113.10/app/services/");
        GImageLoader.config(getAppContext(), newBaseUrl);
        PoiSearchUtility.initialize(getAppContext());

        // Tracking, the booking request and beacon setup start last, after every shared service
        // above is ready.
        startTrack();
        getLastBooking();

        startBeacon();
    }

    private void initTypeFace() {
        enBoldTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/en_bold.ttf");
        zhTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/zh_hant.ttf");
        enRegularTypeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/en_regular.ttf");
    }

    public static Typeface getEnBoldTypeface(Context context) {
        if (enBoldTypeface == null) {
            enBoldTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/en_bold.ttf");
        }
        return enBoldTypeface;
    }

    public static Typeface getZhTypeface(Context context) {
        if (zhTypeface == null) {
            zhTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/zh_hant.ttf");
        }
        return zhTypeface;
    }

    public static Typeface getEnRegularTypeface(Context context) {
        if (enRegularTypeface == null) {
            enRegularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/en_regular.ttf");
        }
        return enRegularTypeface;
    }

    private void startBeacon() {
        BeaconManager beaconManager = BeaconManager.getInstanceForApplication(this);
        BeaconManager.setAndroidLScanningDisabled(true);
        BeaconManager.setUseTrackingCache(false);
        BeaconManager.setDebug(true);
        // The layout sets a matcher at bytes 2-3, three identifiers at bytes 4-19, 20-21 and
        // 22-23, and power at byte 24. This is the same UUID, major and minor shape the regions
        // below are parsed into.
        beaconManager.getBeaconParsers().add(new
                BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"));
        // Drops monitor notifiers registered earlier in the process before this application is
        // used as the notifier.
        beaconManager.removeAllMonitorNotifiers();
        // A 0 ms pause between 1100 ms background scans keeps background scanning continuous.
        beaconManager.setBackgroundBetweenScanPeriod(0);
        beaconManager.setBackgroundScanPeriod(1100);

        // Created only for its side effect of following the app's foreground and background state;
        // the reference is not kept.
        new BackgroundPowerSaver(this);

        // Registered before the push request is sent, so the receiver is in place before any
        // RegionBootstrap can report a region.
        beaconMonitoringReceiver = new BeaconMonitoringReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.mm.bluetooth.le.ACTION_ENTRY_BEACON_REGION");
        intentFilter.addAction("cn.mm.bluetooth.le.ACTION_EXIT_BEACON_REGION");
        registerReceiver(beaconMonitoringReceiver, intentFilter);
        // Same building id that startTrack uses.
        PreferentialPushItem preferentialPushItem = new PreferentialPushItem("99907700004");

        HttpFactory.getInstance().getHKPushHttpEngine().invokeAsync(preferentialPushItem,
                4, new HttpEngineCallback<PreferentialPushItem>() {
                    @Override
                    public void handleSuccess(PreferentialPushItem item, boolean isCache) {
                        // Clearing first lets each answer rebuild the maps instead of adding to
                        // stale entries. The result must be a non-null list, since its size is
                        // read directly.
                        pushEntityHashMap.clear();
                        // Regions are cleared together with the groups, so monitoring covers only
                        // this answer's beacons.
                        mRegions.clear();
                        allPushEntities = item.getResultObject();
                        for (int i = 0; i < allPushEntities.size(); i++) {
                            PushEntity pushEntity = allPushEntities.get(i);
                            // The continue skips grouping too, so an entity with a null or empty
                            // beacon list appears only in allPushEntities.
                            if (ObjectUtils.isEmpty(pushEntity.getBeacons())) {//if no beacon id, ignore it.
                                continue;
                            }
                            List<PreferentialBeacon> beacons = pushEntity.getBeacons();
                            for (int j = 0; j < beacons.size(); j++) {
                                PreferentialBeacon beacon = beacons.get(j);
                                // The region id is the entity index and the beacon index with a
                                // dash between; for example, entity 2, beacon 0 gives "2-0".
                                Region region = new Region(String.valueOf(i) + "-" + String.valueOf(j), Identifier.parse(beacon.getUuid()),
                                        Identifier.parse(beacon.getMajor()), Identifier.parse(beacon.getMinor()));
                                // Each region goes into the shared list, the entity's own list,
                                // and the entity's region map with an initial value of false.
                                mRegions.add(region);
                                pushEntity.getRegions().add(region);
                                pushEntity.getRegionMap().put(region,false);
                            }

                            // "promotion" goes under "promotion", both "carpark" and "busstop" go
                            // under "event", and "door" goes under "door". Any other type is left
                            // out of the map. For example, a "busstop" entity joins the same
                            // "event" list as a "carpark" one.
                            if ("promotion".equals(pushEntity.getEventType())) {
                                List<PushEntity> pushEntitiesInternal = pushEntityHashMap.get("promotion");
                                if (pushEntitiesInternal == null) {
                                    pushEntitiesInternal = new ArrayList<>();
                                    pushEntitiesInternal.add(pushEntity);
                                    pushEntityHashMap.put("promotion", pushEntitiesInternal);
                                } else {
                                    pushEntitiesInternal.add(pushEntity);
                                }

                            } else if ("carpark".equals(pushEntity.getEventType())) {
                                List<PushEntity> pushEntitiesInternal = pushEntityHashMap.get("event");
                                if (pushEntitiesInternal == null) {
                                    pushEntitiesInternal = new ArrayList<>();
                                    pushEntitiesInternal.add(pushEntity);
                                    pushEntityHashMap.put("event", pushEntitiesInternal);
                                } else {
                                    pushEntitiesInternal.add(pushEntity);
                                }
                            } else if ("door".equals(pushEntity.getEventType())) {
                                List<PushEntity> pushEntitiesInternal = pushEntityHashMap.get("door");
                                if (pushEntitiesInternal == null) {
                                    pushEntitiesInternal = new ArrayList<>();
                                    pushEntitiesInternal.add(pushEntity);
                                    pushEntityHashMap.put("door", pushEntitiesInternal);
                                } else {
                                    pushEntitiesInternal.add(pushEntity);
                                }
                            } else if ("busstop".equals(pushEntity.getEventType())) {
                                List<PushEntity> pushEntitiesInternal = pushEntityHashMap.get("event");
                                if (pushEntitiesInternal == null) {
                                    pushEntitiesInternal = new ArrayList<>();
                                    pushEntitiesInternal.add(pushEntity);
                                    pushEntityHashMap.put("event", pushEntitiesInternal);
                                } else {
                                    pushEntitiesInternal.add(pushEntity);
                                }
                            }
                        }
                        // A new RegionBootstrap is made on every successful answer, cached or
                        // fresh, with this application as notifier. Observers then learn that
                        // beacon data is loaded.
                        new RegionBootstrap(ApplicationLoader.this, mRegions);
                        NotificationCenter.getInstance().postNotificationName(NotificationCenter.notifyLoadBeaconDataComplete);
                    }

                    @Override
                    public void handleFailure(PreferentialPushItem item, boolean isCache) {
                        // On failure monitoring still starts, with the regions of an earlier
                        // answer, if any.
                        new RegionBootstrap(ApplicationLoader.this, mRegions);
                    }
                });


    }

    private void startTrack() {
        // Tracking is started for a fixed city and building with an empty region major and a fixed
        // service UUID.
        PlaceInfoItem placeInfoItem = new PlaceInfoItem();
        placeInfoItem.setCityId("999077");
        placeInfoItem.setBuildingId("99907700004");
        placeInfoItem.setBeaconRegionMajor("");
        placeInfoItem.setBeaconServiceUuid("99907700-0004-0002-9B43-1665B1CF6E3A");
        TrackerService.startTracking(this, placeInfoItem);
    }


    private void getLastBooking() {
        // Transactions are enabled on the shared DbManager that the background task below writes
        // through.
        DbManager.DaoConfig daoConfig = new DbManager.DaoConfig();
        daoConfig.setAllowTransaction(true);
        final DbManager dbManager = DbManagerImpl.getInstance(daoConfig);
        // The request is keyed by this device's id.
        final GetLastBookingInvokeItem lastBookingItem = new GetLastBookingInvokeItem(DeviceUtility
                .getDeviceId(mContext));
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(lastBookingItem,
                4, new HttpEngineCallback<HttpInvokeItem>() {
                    @Override
                    public void handleSuccess(HttpInvokeItem httpInvokeItem, boolean isCache) {
                        // A null booking does nothing, and handleFailure below ignores failures,
                        // so the stored records keep their previous values.
                        final Booking booking = (Booking) httpInvokeItem.getResultObject();
                        if (booking != null) {
                            // The preference and database writes run off the main thread;
                            // onPostExecute has no follow-up.
                            new AsyncTask<Booking, Void, Void>() {
                                @Override
                                protected Void doInBackground(Booking... params) {
                                    Booking booking = params[0];
                                    // Stores "" when the first name is null or empty.
                                    SpUtils.put(mContext, SPConstant.FIRST_NAME, TextUtils.isEmpty(booking.getFirstName()) ? "" : booking.getFirstName());

                                    LocalConfirmInfo confirmInfo = null;
                                    try {
                                        // A DbException is logged and treated as no row, so a new
                                        // LocalConfirmInfo is built.
                                        confirmInfo = dbManager.findFirst(LocalConfirmInfo.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    if (confirmInfo == null) {
                                        confirmInfo = new LocalConfirmInfo();
                                    }
                                    confirmInfo.setFirstName(booking.getFirstName());
                                    confirmInfo.setLastName(booking.getLastName());
                                    confirmInfo.setOrgName(booking.getOrgName());
                                    confirmInfo.setOrgType(booking.getOrgType());
                                    confirmInfo.setJobTitle(booking.getJobTitle());
                                    confirmInfo.setEmail(booking.getEmail());
                                    // A null mobile is copied as null. Otherwise the Base64 text
                                    // is decoded and read as UTF-8; for example, "NTU1" becomes
                                    // "555". The mobile becomes "" if UTF-8 is unavailable.
                                    if (booking.getMobile() == null) {
                                        confirmInfo.setMobile(booking.getMobile());
                                    } else {
                                        try {
                                            confirmInfo.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            confirmInfo.setMobile("");
                                        }
                                    }
                                    confirmInfo.setTotalNum(booking.getTotalNum());
                                    confirmInfo.setDepartment(booking.getDepartment());
                                    // The contact number goes through the same null check and
                                    // Base64 decoding as the mobile.
                                    if (booking.getContactNum() == null) {
                                        confirmInfo.setContactNum(booking.getContactNum());
                                    } else {
                                        try {
                                            confirmInfo.setContactNum(new String(Base64.decode(booking.getContactNum(), Base64.DEFAULT), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            confirmInfo.setContactNum("");
                                        }
                                    }
                                    confirmInfo.setDelegationOrgName(booking.getDelegationOrgName());
                                    confirmInfo.setDelegationOrgType(booking.getDelegationOrgType());
                                    confirmInfo.setVipNo(booking.getVipNo());
                                    confirmInfo.setInterests(booking.getInterests());
                                    confirmInfo.setFirstName(booking.getFirstName());
                                    confirmInfo.setFllowUpActions(booking.getFllowUpActions());


                                    // The booking row gets a subset of the fields: names,
                                    // organisation, job title, email and decoded mobile.
                                    LocalConfirmBooking confirmBooking = null;
                                    try {
                                        confirmBooking = dbManager.findFirst(LocalConfirmBooking.class);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    if (confirmBooking == null) {
                                        confirmBooking = new LocalConfirmBooking();
                                    }
                                    confirmBooking.setFirstName(booking.getFirstName());
                                    confirmBooking.setLastName(booking.getLastName());
                                    confirmBooking.setOrgName(booking.getOrgName());
                                    confirmBooking.setOrgType(booking.getOrgType());
                                    confirmBooking.setJobTitle(booking.getJobTitle());
                                    confirmBooking.setEmail(booking.getEmail());
                                    if (booking.getMobile() == null) {
                                        confirmBooking.setMobile(booking.getMobile());
                                    } else {
                                        try {
                                            confirmBooking.setMobile(new String(Base64.decode(booking.getMobile(), Base64.DEFAULT), "UTF-8"));
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                            confirmBooking.setMobile("");
                                        }
                                    }
                                    try {
                                        // Both saves share one try block, so if the first fails
                                        // the second is not attempted.
                                        dbManager.saveOrUpdate(confirmInfo);
                                        dbManager.saveOrUpdate(confirmBooking);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                }
                            }.execute(booking);
                        }
                    }

                    @Override
                    public void handleFailure(HttpInvokeItem httpInvokeItem, boolean isCache) {

                    }
                });
    }
}
