package com.milatro.maps.manager;

import android.content.Context;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.ibeacon.sdk.Region;
import cn.milatro.locationengine.NPLocationManager;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.manager.utils.MapUtils;

/**
 * One location engine for the process: the SDK's BLE engine on the beacon file of the building
 * given to init, ranging its beacon region and reporting fixes, failures and the heading to the
 * delegate.
 */
public class LocationManager {

    private static LocationManager sInstance;

    private final Context mContext;
    private NPLocationManager mEngine;

    private LocationManager(Context context) {
        mContext = context;
    }

    public static synchronized LocationManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new LocationManager(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Replaces the engine with one for this building; a running engine is stopped.
     */
    public void init(PlaceInfoItem placeInfoItem) {
        if (mEngine != null) {
            mEngine.stop();
        }
        mEngine = new NPLocationManager(mContext, MapUtils.generateBeaconDBPath(placeInfoItem));
    }

    public void setRssiThreshold(int rssiThreshold) {
        mEngine.setRssiThreshold(rssiThreshold);
    }

    public void setLocationEngineDelegate(NPLocationManager.NPLocationManagerListener delegate) {
        mEngine.setListener(delegate);
    }

    public void setBeaconRegion(Region region) {
        mEngine.setRegion(region);
    }

    public void startUpdateLocation() {
        mEngine.start(0);
    }

    /**
     * Starts locating with at most one fix per interval.
     */
    public void start(int intervalMillis) {
        mEngine.start(intervalMillis);
    }

    public void stopUpdateLocation() {
        mEngine.stop();
    }

    /**
     * Stops the engine and lets the next getInstance start afresh.
     */
    public void stopLocationManager() {
        mEngine.stop();
        synchronized (LocationManager.class) {
            sInstance = null;
        }
    }

    public NPLocalPoint getLastLocation() {
        return mEngine.getLastLocation();
    }
}
