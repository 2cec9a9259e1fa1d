package cn.mm.hkstp.track;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.ibeacon.sdk.Region;
import cn.milatro.locationengine.NPLocationManager;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.manager.LocationManager;

/**
 * Background tracking: runs the building's location engine for the place it is started with, the
 * way LocationService does for the map. Fixes and failures are logged.
 */
public class TrackerService extends Service {
    private static final String TAG = "TrackerService";
    public static final String EXTRA_PLACE_INFO_ITEM = "placeInfoItem";

    private LocationManager mLocationManager;

    public static void startTracking(Context context, PlaceInfoItem placeInfoItem) {
        Intent intent = new Intent(context, TrackerService.class);
        intent.putExtra(EXTRA_PLACE_INFO_ITEM, placeInfoItem);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PlaceInfoItem placeInfoItem = intent == null ? null : (PlaceInfoItem) intent.getParcelableExtra(EXTRA_PLACE_INFO_ITEM);
        if (placeInfoItem == null || mLocationManager != null) {
            return START_NOT_STICKY;
        }
        mLocationManager = LocationManager.getInstance(this);
        mLocationManager.init(placeInfoItem);
        mLocationManager.setRssiThreshold(-100);
        mLocationManager.setLocationEngineDelegate(new NPLocationManager.NPLocationManagerListener() {
            @Override
            public void didUpdateLocation(NPLocationManager manager, NPLocalPoint localPoint) {
                Log.i(TAG, "floor:" + localPoint.getFloor() + " x:" + localPoint.getX() + " y:" + localPoint.getY());
            }

            @Override
            public void didFailUpdateLocation(NPLocationManager manager) {
                Log.i(TAG, "location fail");
            }

            @Override
            public void didUpdateDeviceHeading(NPLocationManager manager, double angle) {
            }
        });
        String major = placeInfoItem.getBeaconRegionMajor();
        mLocationManager.setBeaconRegion(new Region("milatro", placeInfoItem.getBeaconServiceUuid(),
                TextUtils.isEmpty(major) ? null : Integer.valueOf(major), null));
        mLocationManager.startUpdateLocation();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.stopLocationManager();
            mLocationManager = null;
        }
    }
}
