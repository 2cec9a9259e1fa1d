/*
 * Tracking starts through startTracking, which sends the place as a Parcelable extra.
 * onStartCommand puts the building and server addresses on the controllers and asks for the map
 * version check; only the check's success creates the location manager, so locating starts after
 * the map files are ready. Each fix is then posted without waiting for an answer, and onDestroy
 * stops the engine. A failed check only logs, and nothing retries it.
 */
package cn.mm.hkstp.track;

import android.app.Service;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.json.JsonWriter;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.ibeacon.sdk.Region;
import cn.milatro.locationengine.NPLocationManager;
import cn.mm.hkstp.BaseInvokeItem;

import com.milatro.maps.MapFileController;
import com.milatro.maps.MapVersionController;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.manager.utils.MapUtils;

/**
 * Background tracking: finds the building's map files for the place it is started with as the map
 * screen does (the version check, downloading them when none are on disk), then runs its own
 * location engine on the building's beacon file, apart from the map's, and uploads each fix.
 * Fixes and failures are logged.
 */
public class TrackerService extends Service {
    private static final String TAG = "TrackerService";
    /**
     * The extra must hold a PlaceInfoItem; any other value fails the cast in onStartCommand.
     */
    public static final String EXTRA_PLACE_INFO_ITEM = "placeInfoItem";

    /**
     * Non-null while locating runs; a start that finds it set is ignored, and onDestroy clears it.
     */
    private NPLocationManager mLocationManager;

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
        // The system hands a null intent when it restarts a sticky service after killing it; that
        // case returns START_NOT_STICKY, so the service stays idle until started again.
        final PlaceInfoItem placeInfoItem = intent == null ? null : (PlaceInfoItem) intent.getParcelableExtra(EXTRA_PLACE_INFO_ITEM);
        if (placeInfoItem == null || mLocationManager != null) {
            return START_NOT_STICKY;
        }
        // The building goes to the shared controller instance, which later path look-ups read.
        MapFileController.getInstance().setBuildingId(placeInfoItem.getBuildingId());
        // Both addresses are set before checkMapVersion because the check and any download use
        // them.
        MapVersionController.getInstance().setMapsVersionCheckUrl("https://203.0.113.10/indoor/services/");
        MapVersionController.getInstance().setMapsDownloadUrl("https://203.0.113.10/indoor/services/MapDownload");
        MapVersionController.getInstance().checkMapVersion(placeInfoItem.getBuildingId(), new MapVersionController.OnCheckMapVersionCallback() {
            @Override
            public void onSuccess(String fileId, String defaultLocalPath) {
                startLocating(placeInfoItem);
            }

            @Override
            public void onError(String message) {
                Log.i(TAG, "location fail");
            }
        });
        return START_STICKY;
    }

    private void startLocating(final PlaceInfoItem placeInfoItem) {
        mLocationManager = new NPLocationManager(this, MapUtils.generateBeaconDBPath(placeInfoItem));
        mLocationManager.setRssiThreshold(-100);
        mLocationManager.setListener(new NPLocationManager.NPLocationManagerListener() {
            @Override
            public void didUpdateLocation(NPLocationManager manager, NPLocalPoint localPoint) {
                Log.i(TAG, "floor:" + localPoint.getFloor() + " x:" + localPoint.getX() + " y:" + localPoint.getY());
                // Every fix is uploaded, so the request rate follows the engine's fix rate.
                upload(placeInfoItem.getBuildingId(), localPoint);
            }

            @Override
            public void didFailUpdateLocation(NPLocationManager manager) {
                Log.i(TAG, "location fail");
            }

            @Override
            public void didUpdateDeviceHeading(NPLocationManager manager, double angle) {
            }
        });
        // An empty or missing major leaves it null, so the region takes any major; text such as
        // "12" becomes 12, while non-numeric text makes Integer.valueOf throw. Minor is always
        // null.
        String major = placeInfoItem.getBeaconRegionMajor();
        mLocationManager.setRegion(new Region("milatro", placeInfoItem.getBeaconServiceUuid(),
                TextUtils.isEmpty(major) ? null : Integer.valueOf(major), null));
        mLocationManager.start(0);
    }

    /**
     * Posts {buildingId, floor, x, y} to TrackUpLoad; the answer is not used.
     */
    private static void upload(String buildingId, NPLocalPoint localPoint) {
        // The response body is not read, so parsing returns nothing.
        BaseInvokeItem<Void> item = new BaseInvokeItem<Void>() {
            @Override
            protected Void parseResult(String input) {
                return null;
            }
        };
        item.setMethod(HttpInvokeItem.Method.POST);
        item.setRelativeUrl("TrackUpLoad");
        JsonWriter jw = new JsonWriter();
        jw.beginObject();
        jw.name("buildingId").value(buildingId);
        jw.name("floor").value(localPoint.getFloor());
        jw.name("x").value(localPoint.getX());
        jw.name("y").value(localPoint.getY());
        jw.endObject();
        // close returns the finished JSON text, used as the request body.
        item.setRequestBody(jw.close());
        // Both callbacks are empty, so upload results, including failures, are dropped.
        HttpFactory.getInstance().getTrackUpLoadHttpEngine().invokeAsync(item, 3, new HttpEngineCallback<HttpInvokeItem>() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isFromCache) {
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isFromCache) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mLocationManager != null) {
            mLocationManager.stop();
            // Cleared so a later start can build a new engine.
            mLocationManager = null;
        }
    }
}
