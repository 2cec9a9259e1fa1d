/*
 * Runs the location engine inside an Android service and reports its results as broadcasts guarded
 * by LOCATION_PERMISSION. A start intent carrying a PlaceInfoItem gets the shared LocationManager,
 * initializes it and registers a listener whose three callbacks each send LOCATION_ACTION with a
 * LocationCode, the building id, an optional point and a heading. Bound clients drive the engine
 * through LocationBinder (beacon region, start, stop, last fix), but each of those calls does
 * nothing until onStartCommand has set mLocationManager, so the service must be started before the
 * binder has any effect. Receivers read the extras back with the static getters, and onDestroy
 * stops the manager.
 */
package com.milatro.maps.manager.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.ibeacon.sdk.Region;
import cn.milatro.locationengine.NPLocationManager;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.manager.LocationManager;

/**
 * 当需要定位时，实例化此服务，传递相关建筑的各种配置信息。
 */
public class LocationService extends Service {

    /**
     * Created once in onCreate and handed to every client by onBind, so all bound clients share
     * the same binder.
     */
    private LocationBinder mLocationBinder;
    /**
     * Null until the first start intent and again after closeLocationManger; each binder method
     * checks it, so a null value turns those calls into no-ops.
     */
    private LocationManager mLocationManager;
    public static final String LOCATION_PLACEINFOITEM = "placeInfoItem";
    public static final String LOCATION_ACTION = "milatro.intent.action.location";
    /** Held by this app alone (signature): only it sends and receives the location broadcasts. */
    public static final String LOCATION_PERMISSION = "milatro.permission.location";
    /**
     * Extra keys shared by internalSendBroadcast and the static getters below; the two sides must
     * keep using the same names.
     */
    public static final String LOCATION_CODE = "code";
    public static final String LOCATION_POINT = "point";
    public static final String BUILDING_ID = "buildingId";
    public static final String LOCATION_DEGREE = "degree";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mLocationBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mLocationBinder = new LocationBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent reaches this method when the system restarts a sticky service; nothing is
        // set up then, so mLocationManager keeps its previous value.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        } else {
            // Every start intent re-initializes the same manager instance and replaces its
            // delegate, so later broadcasts carry the building id of the most recent
            // PlaceInfoItem.
            mLocationManager = LocationManager.getInstance(this);
            final PlaceInfoItem placeInfoItem=intent.getParcelableExtra(LOCATION_PLACEINFOITEM);
            mLocationManager.init(placeInfoItem);
            //设置iBeacon扫描信号强度
            mLocationManager.setRssiThreshold(-100);
            mLocationManager.setLocationEngineDelegate(new NPLocationManager.NPLocationManagerListener() {
                @Override
                public void didUpdateLocation(NPLocationManager manager, NPLocalPoint localPoint) {
                    Log.i("location","floor:"+localPoint.getFloor()+ " x:"+localPoint.getX()+" y:"+localPoint.getY());
                    // The start intent must carry a PlaceInfoItem extra, because each callback
                    // reads its building id.
                    internalSendBroadcast(LOCATION_ACTION, LocationCode.UpdateLocationSuccess, placeInfoItem.getBuildingId(), localPoint, 0);//localPoint可以获取坐标
                }

                @Override
                public void didFailUpdateLocation(NPLocationManager manager) {
                    Log.i("location","location fail");
                    internalSendBroadcast(LOCATION_ACTION, LocationCode.UpdateLocationFailed, placeInfoItem.getBuildingId(), null, 0);
                }

                @Override
                public void didUpdateDeviceHeading(NPLocationManager npLocationManager, double ang) {
                    // Heading broadcasts carry a null point with the angle in LOCATION_DEGREE;
                    // location broadcasts carry degree 0, so receivers must branch on the code
                    // first.
                    internalSendBroadcast(LOCATION_ACTION, LocationCode.UpdateDeviceHeading, placeInfoItem.getBuildingId(), null, ang);
                }
            });
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Every broadcast sets all four extras, including a null point where none applies; only
     * receivers holding LOCATION_PERMISSION get it.
     */
    private void internalSendBroadcast(String action, int code, String buildingId, NPLocalPoint point, double degree) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra(LOCATION_CODE, code);
        intent.putExtra(BUILDING_ID, buildingId);
        intent.putExtra(LOCATION_POINT, point);
        intent.putExtra(LOCATION_DEGREE, degree);
        sendBroadcast(intent, LOCATION_PERMISSION);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeLocationManger();
    }

    /**
     * Idempotent: a second call finds the field null and returns at once, and after it the binder
     * methods stop reaching the manager.
     */
    public void closeLocationManger() {
        if (mLocationManager != null) {
            mLocationManager.stopLocationManager();
            mLocationManager = null;
        }
    }

    public static int getUpdateLocationCode(Intent intent) {
        // A missing code extra reads as UpdateLocationFailed, so any intent without it is treated
        // as a failure.
        return intent.getIntExtra(LOCATION_CODE, LocationCode.UpdateLocationFailed);
    }

    public static NPLocalPoint getUpdateLocationPoint(Intent intent) {
        return intent.getParcelableExtra(LOCATION_POINT);
    }

    public static String getBuildingId(Intent intent) {
        return intent.getStringExtra(BUILDING_ID);
    }

    public static double getMapDegree(Intent intent) {
        return intent.getDoubleExtra(LOCATION_DEGREE, 0);
    }

    public static class LocationCode {
        public static final int UpdateLocationSuccess = 0;
        public static final int UpdateLocationFailed = 1;
        public static final int UpdateDeviceHeading = 2;
    }

    public class LocationBinder extends Binder {
        public void initBeaconRegion(String uuid, String major) {
            // Parsing happens before the null check, so a non-numeric major such as "12a" throws
            // NumberFormatException even when the service has not been started.
            int majorInt = Integer.parseInt(major);
            Region region = new Region("milatro", uuid, majorInt, null);
            if (mLocationManager != null)
                mLocationManager.setBeaconRegion(region);
        }

        public void initBeaconRegion(String uuid) {
            // Builds the region with only the UUID, leaving major and minor null.
            Region region = new Region("milatro", uuid, null, null);
            if (mLocationManager != null)
                mLocationManager.setBeaconRegion(region);
        }

        public void startUpdateLocation() {
            if (mLocationManager != null)
                mLocationManager.startUpdateLocation();
        }

        /**
         * The interval is in seconds and is multiplied into milliseconds, e.g. 5 becomes 5000;
         * zero or a negative value falls back to the call with no interval.
         */
        public void startUpdateLocation(int timeInterval) {
            if (mLocationManager != null) {
                if (timeInterval <= 0)
                    mLocationManager.startUpdateLocation();
                else
                    mLocationManager.start(timeInterval * 1000);
            }
        }

        public void stopUpdateLocation() {
            if (mLocationManager != null)
                mLocationManager.stopUpdateLocation();
        }

        /**
         * Returns null when the service has not been started or has been closed.
         */
        public NPLocalPoint getLastLocation() {
            NPLocalPoint point = null;
            if (mLocationManager != null) {
                point = mLocationManager.getLastLocation();
            }
            return point;
        }
    }
}
