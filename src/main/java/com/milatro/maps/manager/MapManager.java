/*
 * Acts as a single facade over an indoor map screen, combining floor data, map drawing, routing,
 * POI lookups and beacon-based location for one place. The constructor builds the per-floor list
 * from the given PlaceInfoItem and creates a MapViewManager, a RouteManager and a SQLiteUtility;
 * most public methods then forward to MapViewManager. For location, setOnLocationListener
 * registers a broadcast receiver, then starts and binds LocationService; once the service
 * connects, it sets up a beacon region and starts updates, and the receiver turns each broadcast
 * into a listener callback. Routing stores start and end points, draws their markers and hands
 * them to RouteManager.
 */
package com.milatro.maps.manager;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.common.xutlis.ObjectUtils;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.ibeacon.sdk.BeaconManager;
import cn.milatro.mapsdk.NPMapView;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.entity.NPPictureMarkerSymbol;
import cn.milatro.mapsdk.poi.NPPoi;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRouteResult;

import com.esri.core.geometry.Point;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.db.SQLiteUtility;
import com.milatro.maps.manager.service.LocationService;
import com.milatro.maps.manager.utils.MapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds every sub-manager for one place. When it is built with a null PlaceInfoItem, no
 * sub-manager is created, so only methods that null-check their manager (or
 * checkInitMapSuccessful) can be called on it.
 */
public class MapManager {

    private final static boolean DBG = false;
    private final static String TAG = MapManager.class.getName();

    /**
     * Created in initMap and stays null when the place info is null; most forwarding methods use
     * it without a null check.
     */
    private MapViewManager mMapViewManager;

    private RouteManager mRouteManager;

    /**
     * One NPMapInfo per floor, built by MapUtils; the index-based getters expect indexes from 0 to
     * size minus one.
     */
    private List<NPMapInfo> mMapInfoList;

    private Context mContext;

    private PlaceInfoItem mPlaceInfoItem;

    /**
     * The receiver, connection and binder are all set up through setOnLocationListener; the binder
     * is only assigned once the service connects, so start and stop calls before then do nothing.
     */
    private LocationReceiver locationReceiver;
    private ServiceConnection serviceConnection;
    private LocationService.LocationBinder mLocationBinder;

    private OnLocationListener mOnLocationListener;

    private SQLiteUtility sqLiteUtility;

    /**
     * Starts true and can only go to false, either in the constructor or in
     * checkInitMapSuccessful; nothing sets it back to true.
     */
    private boolean isInitMapSuccessful = true;

    /**
     * Kept here so that refreshRouteManager can attach the same listener to the new RouteManager.
     */
    private OnRouteManagerListener onRouteManagerListener;

    /**
     * Only the coordinate overloads of setRouteStartPoint and setRouteEndPoint assign these, and
     * requestRoute() reads them; they stay null until those overloads are called.
     */
    private NPLocalPoint startLocalPoint;
    private NPLocalPoint endLocalPoint;

    /**
     * The place info decides everything: null marks the map as failed and leaves the floor list,
     * managers and database helper unset, while non-null runs the floor list, map and database
     * setup in that order.
     */
    public MapManager(Context context, NPMapView mapView, PlaceInfoItem placeInfoItem) {
        mContext = context;
        mPlaceInfoItem = placeInfoItem;
        if (mPlaceInfoItem == null) {
            isInitMapSuccessful = false;
        } else {
            mMapInfoList = MapUtils.generateMapInfoList(mContext, placeInfoItem);
            initMap(mapView);
            initDb();
        }
    }

    public List<NPMapInfo> getNPMapInfoList() {
        return mMapInfoList;
    }

    /**
     * Relies on the floor list built in the constructor, so it needs non-null place info.
     */
    public int getFloorCount() {
        return this.mMapInfoList.size();
    }

    public String getFloorName(int index) {
        return mMapInfoList.get(index).getFloorName();
    }

    public int getFloorNumber(int index) {
        return mMapInfoList.get(index).getFloorNumber();
    }

    /**
     * Returns an empty string, not null, when no floor has that number; for example, floor 5 in a
     * list with floors 1 to 3 gives "".
     */
    public String getFloorNameByFloorNumber(int floorNumber) {
        NPMapInfo npMapInfo = getNPMapInfo(floorNumber);
        String floorName = "";
        if (npMapInfo == null) {
            return floorName;
        } else {
            floorName = npMapInfo.getFloorName();
        }
        return floorName;
    }

    /**
     * Calling this again replaces both managers; the new RouteManager has no listener until
     * setOnRouteManagerListener or refreshRouteManager attaches one.
     */
    public void initMap(NPMapView mapView) {
        mMapViewManager = new MapViewManager(mContext, mapView, mPlaceInfoItem);
        mRouteManager = new RouteManager(mContext, mPlaceInfoItem);
    }

    private void initDb() {
        sqLiteUtility = new SQLiteUtility();
    }

    public PlaceInfoItem getPlaceInfoItem() {
        return mPlaceInfoItem;
    }

    /**
     * The four arguments are resource IDs for the dialog title, message and buttons. A device
     * without BLE gets only a toast, BLE that is switched off gets the dialog, and BLE that is
     * already on gets nothing.
     */
    public void checkBluetooth(int titleId, int messageId, int positiveId, int negativeId) {
        BeaconManager beaconManager = new BeaconManager(mContext);

        // Check if device supports Bluetooth Low Energy.
        if (!beaconManager.hasBluetooth()) {
            Toast.makeText(mContext, "Device does not have Bluetooth Low Energy", Toast.LENGTH_LONG).show();
        } else {
            // If Bluetooth is not enabled, let user enable it.
            if (!beaconManager.isBluetoothEnabled()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(titleId);
                builder.setMessage(messageId);
                builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The positive button turns the adapter on directly through
                        // BluetoothAdapter.enable instead of sending the user to system settings.
                        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothAdapter.enable();
                        dialogInterface.dismiss();
                    }
                });
                builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * The && short-circuits when init has already failed, so mMapViewManager is never dereferenced
     * in the null-place case; once it is false it stays false.
     */
    public boolean checkInitMapSuccessful() {
        if (isInitMapSuccessful && !mMapViewManager.checkEnable()) isInitMapSuccessful = false;
        return isInitMapSuccessful;
    }

    public void setOnLocationListener(OnLocationListener onLocationListener) {
        mOnLocationListener = onLocationListener;
        // Removes any earlier receiver first, so calling this again does not leave two receivers
        // delivering each broadcast.
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("milatro.intent.action.location");
        locationReceiver = new LocationReceiver();
        // Registered with LocationService.LOCATION_PERMISSION as the broadcast permission, so only
        // senders holding that permission reach this receiver.
        mContext.registerReceiver(locationReceiver, filter, LocationService.LOCATION_PERMISSION, null);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mLocationBinder = (LocationService.LocationBinder) service;

                // Beacon positioning needs the building's beacon database file; if it is missing,
                // the listener gets a failure for the building ID and updates are never started.
                String beaconDBPath = MapUtils.generateBeaconDBPath(mPlaceInfoItem);
                File file = new File(beaconDBPath);
                boolean exists = file.exists();
                if (exists) {
                    try {
                        String uuid = mPlaceInfoItem.getBeaconServiceUuid();
                        String major = mPlaceInfoItem.getBeaconRegionMajor();
                        // With both uuid and major the region uses both; with uuid only it uses
                        // uuid alone; with an empty uuid neither branch runs, so no updates start
                        // and no failure is reported either.
                        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(major)) {
                            mLocationBinder.initBeaconRegion(uuid, major);
                            startUpdateLocation();
                        } else {
                            if (!TextUtils.isEmpty(uuid) && TextUtils.isEmpty(major)) {
                                mLocationBinder.initBeaconRegion(uuid);
                                startUpdateLocation();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mOnLocationListener != null) {
                            mOnLocationListener.onFailUpdateLocation(mPlaceInfoItem.getBuildingId());
                        }
                    }
                } else {
                    if (mOnLocationListener != null) {
                        mOnLocationListener.onFailUpdateLocation(mPlaceInfoItem.getBuildingId());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        // The service is both started and bound: starting it keeps it running apart from the
        // binding, and binding delivers the binder to onServiceConnected. The place info goes to
        // the service as the "placeInfoItem" extra.
        Intent intent = new Intent(mContext, LocationService.class);
        intent.putExtra("placeInfoItem", mPlaceInfoItem);
        mContext.startService(intent);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }


    /**
     * Same flow as the one-argument overload, except that the delay is captured by the callback
     * and passed to startUpdateLocation(int) once the service connects.
     */
    public void setOnLocationListener(final int delay, OnLocationListener onLocationListener) {
        mOnLocationListener = onLocationListener;
        unregisterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("milatro.intent.action.location");
        locationReceiver = new LocationReceiver();
        mContext.registerReceiver(locationReceiver, filter, LocationService.LOCATION_PERMISSION, null);

        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mLocationBinder = (LocationService.LocationBinder) service;

                String beaconDBPath = MapUtils.generateBeaconDBPath(mPlaceInfoItem);
                File file = new File(beaconDBPath);
                boolean exists = file.exists();
                if (exists) {
                    try {
                        String uuid = mPlaceInfoItem.getBeaconServiceUuid();
                        String major = mPlaceInfoItem.getBeaconRegionMajor();
                        if (!TextUtils.isEmpty(uuid) && !TextUtils.isEmpty(major)) {
                            mLocationBinder.initBeaconRegion(uuid, major);
                            startUpdateLocation(delay);
                        } else {
                            if (!TextUtils.isEmpty(uuid) && TextUtils.isEmpty(major)) {
                                mLocationBinder.initBeaconRegion(uuid);
                                startUpdateLocation(delay);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (mOnLocationListener != null) {
                            mOnLocationListener.onFailUpdateLocation(mPlaceInfoItem.getBuildingId());
                        }
                    }
                } else {
                    if (mOnLocationListener != null) {
                        mOnLocationListener.onFailUpdateLocation(mPlaceInfoItem.getBuildingId());
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {

            }
        };

        Intent intent = new Intent(mContext, LocationService.class);
        intent.putExtra("placeInfoItem", mPlaceInfoItem);
        mContext.startService(intent);
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Does nothing until onServiceConnected has stored the binder.
     */
    public void startUpdateLocation() {
        if (mLocationBinder != null) {
            mLocationBinder.startUpdateLocation();
        }
    }

    public void startUpdateLocation(int delay) {
        if (mLocationBinder != null) {
            mLocationBinder.startUpdateLocation(delay);
        }
    }

    /**
     * Only releases the binding; the service started with startService keeps running, and the
     * receiver stays registered.
     */
    public void unbindService() {
        if (mContext != null && serviceConnection != null) {
            mContext.unbindService(serviceConnection);
        }
    }

    /**
     * Nulling the field makes a second call a no-op and is what later makes stopLocationManager
     * skip its work.
     */
    public void unregisterReceiver() {
        if (mContext != null && locationReceiver != null) {
            mContext.unregisterReceiver(locationReceiver);
            locationReceiver = null;
        }
    }

    /**
     * Only acts when a RouteManager already exists. It detaches the listener from the old
     * instance, builds a fresh one for the same place and reattaches the stored listener, if there
     * is one.
     */
    public void refreshRouteManager() {
        if (mRouteManager != null) {
            mRouteManager.removeRouteManagerListener();
            mRouteManager = null;
            mRouteManager = new RouteManager(mContext, mPlaceInfoItem);
            if (onRouteManagerListener != null) {
                mRouteManager.setOnRouteManagerListener(onRouteManagerListener);
            }
        }
    }

    /**
     * Pauses updates through the binder without unbinding or stopping the service.
     */
    public void stopUpdateLocation() {
        if (mLocationBinder != null) {
            mLocationBinder.stopUpdateLocation();
        }
    }

    /**
     * Runs only while both the connection and the receiver exist, meaning after
     * setOnLocationListener and before any unregisterReceiver call. It unbinds, stops the service
     * and then unregisters the receiver.
     */
    public void stopLocationManager() {
        if (serviceConnection != null && locationReceiver != null) {

            mContext.unbindService(serviceConnection);

            Intent intent = new Intent(mContext, LocationService.class);
            mContext.stopService(intent);

            unregisterReceiver();
        }
    }

    /**
     * Searches the floor list in order and switches to the first floor with a matching number; an
     * unknown number, or an empty or null list, leaves the map unchanged.
     */
    public void setFloorNumber(int floorNumber) {
        if (mMapInfoList == null || mMapInfoList.size() == 0) return;
        for (int i = 0; i < mMapInfoList.size(); i++) {
            NPMapInfo mapInfo = mMapInfoList.get(i);
            if (mapInfo.getFloorNumber() == floorNumber) {
                mMapViewManager.setFloor(mapInfo);
                return;
            }
        }
    }

    public void setLocationSymbol(Drawable drawable, float tragetWidth, float targetHeight) {
        mMapViewManager.setLocationSymbol(drawable, tragetWidth, targetHeight);
    }

    /**
     * The resource-ID overloads here and below load the drawable through Resources.getDrawable and
     * then delegate to their Drawable counterpart.
     */
    public void setLocationSymbol(int drawableRes, float tragetWidth, float targetHeight) {
        mMapViewManager.setLocationSymbol(mContext.getResources().getDrawable(drawableRes), tragetWidth, targetHeight);
    }

    public NPPictureMarkerSymbol generateNPPictureMarkerSymbol(Drawable drawable, float targetWidth, float targetHeight, float xOffset, float yOffset) {
        return mMapViewManager.generateNPPictureMarkerSymbol(drawable, targetWidth, targetHeight, xOffset, yOffset);
    }

    public NPPictureMarkerSymbol generateNPPictureMarkerSymbol(int drawableRes, float targetWidth, float targetHeight, float xOffset, float yOffset) {
        return generateNPPictureMarkerSymbol(mContext.getResources().getDrawable(drawableRes), targetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteStartSymbol(Drawable drawable, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        mMapViewManager.setRouteStartSymbol(drawable, tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteStartSymbol(int drawableRes, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        setRouteStartSymbol(mContext.getResources().getDrawable(drawableRes), tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteEndSymbol(Drawable drawable, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        mMapViewManager.setRouteEndSymbol(drawable, tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteEndSymbol(int drawableRes, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        setRouteEndSymbol(mContext.getResources().getDrawable(drawableRes), tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteStartSwitchSymbol(Drawable drawable, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        mMapViewManager.setRouteStartSwitchSymbol(drawable, tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteStartSwitchSymbol(int drawableRes, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        setRouteStartSwitchSymbol(mContext.getResources().getDrawable(drawableRes), tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteEndSwitchSymbol(Drawable drawable, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        mMapViewManager.setRouteEndSwitchSymbol(drawable, tragetWidth, targetHeight, xOffset, yOffset);
    }

    public void setRouteEndSwitchSymbol(int drawableRes, float tragetWidth, float targetHeight, float xOffset, float yOffset) {
        setRouteEndSwitchSymbol(mContext.getResources().getDrawable(drawableRes), tragetWidth, targetHeight, xOffset, yOffset);
    }


    /**
     * The listener is stored before it is passed on so that it survives refreshRouteManager; this
     * needs mRouteManager, so it must be called on a successfully constructed instance.
     */
    public void setOnRouteManagerListener(OnRouteManagerListener onRouteManagerListener) {
        this.onRouteManagerListener = onRouteManagerListener;
        mRouteManager.setOnRouteManagerListener(this.onRouteManagerListener);
    }

    public void clearHighLight() {
        if (mMapViewManager != null) {
            mMapViewManager.clearHighLight();
        }
    }

    public int getCurrentFloorNumber() {
        return mMapViewManager.getCurrentFloorNumber();
    }

    /**
     * Reads the floor name from the map info currently shown by the map view manager.
     */
    public String getCurrentFloorName() {
        return mMapViewManager.getCurrentMapInfo().getFloorName();
    }

    public void setMapMode(NPMapView.NPMapViewMode npMapViewMode) {
        mMapViewManager.setMapMode(npMapViewMode);
    }

    public void checkLabels() {
        mMapViewManager.checkLabels();
    }

    public void setDefaultMapMode() {
        mMapViewManager.setDefaultMapMode();
    }

    public void setMapViewListener(NPMapView.NPMapViewListenser npMapViewListenser) {
        mMapViewManager.setMapViewListener(npMapViewListenser);
    }

    /**
     * Returns null without asking the route manager when either the route or the location is null.
     */
    public NPDirectionalHint getRouteDirectionalHintForLocation(NPRouteResult routeResult, NPLocalPoint location) {
        NPDirectionalHint item = null;
        if (routeResult != null && location != null) {
            item = mRouteManager.getRouteDirectionalHintForLocation(routeResult, location);
        }
        return item;
    }

    /**
     * Returns null when there is no route result; otherwise the route manager picks the hints for
     * the given floor.
     */
    public List<NPDirectionalHint> getRouteDirectionalHints(NPRouteResult routeResult, int currentMapFloor) {
        List<NPDirectionalHint> dhlist = null;
        if (routeResult != null) {
            dhlist = mRouteManager.getRouteDirectionalHints(routeResult, currentMapFloor);
        }
        return dhlist;
    }

    public void highlightAndMarkPOIs(List<PoiItem> highlightPois, NPPictureMarkerSymbol markerSymbol) {
        mMapViewManager.highlightAndMarkPOIs(highlightPois, markerSymbol);
    }

    public void showFacilityOnCurrentWithCategory(int categoryId) {
        mMapViewManager.showFacilityOnCurrentWithCategory(categoryId);
    }

    /**
     * Turns each POI's label coordinates into an Esri Point, so three POIs give three points, and
     * lets the map view fit that set using the given offset.
     */
    public void centerMapAtRegion(ArrayList<PoiItem> poiItems, int offset) {
        List<Point> pointList = new ArrayList<Point>();
        for (int j = 0; j < poiItems.size(); j++) {
            PoiItem poiItem = poiItems.get(j);
            Point point = new Point();
            point.setX(poiItem.getLabel_x());
            point.setY(poiItem.getLabel_y());
            pointList.add(point);
        }
        mMapViewManager.centerMapAtRegion(pointList, offset);
    }

    /**
     * Each hint adds two points, its start and its end, so two hints give four points to fit. A
     * null or empty list returns early without moving the map.
     */
    public void centerMapAtRegion(List<NPDirectionalHint> npDirectionalHints, int offset) {
        List<Point> pointList = new ArrayList<Point>();
        if (ObjectUtils.isEmpty(npDirectionalHints)) {
            return;
        }
        for (int j = 0; j < npDirectionalHints.size(); j++) {
            NPDirectionalHint npDirectionalHint = npDirectionalHints.get(j);
            Point startPoint = new Point();
            startPoint.setX(npDirectionalHint.getStartPoint().getX());
            startPoint.setY(npDirectionalHint.getStartPoint().getY());
            pointList.add(startPoint);

            Point endPoint = new Point();
            endPoint.setX(npDirectionalHint.getEndPoint().getX());
            endPoint.setY(npDirectionalHint.getEndPoint().getY());
            pointList.add(endPoint);
        }
        mMapViewManager.centerMapAtRegion(pointList, offset);
    }

    public void addClickedMark(Point point, NPPictureMarkerSymbol pictureMarkerSymbol) {
        mMapViewManager.addClickedMark(point, pictureMarkerSymbol);
    }

    public void addMark(PoiItem poiItem, NPPictureMarkerSymbol npPictureMarkerSymbol) {
        mMapViewManager.addMark(poiItem, npPictureMarkerSymbol);
    }

    public void clearMark() {
        mMapViewManager.clearMark();
    }

    public void clearClickedMark() {
        mMapViewManager.clearClickedMark();
    }

    public void clearRouteStartMakerLayer() {
        mMapViewManager.clearRouteStartMakerLayer();
    }

    public void clearRuoteEndMakerLayer() {
        mMapViewManager.clearRouteEndMakerLayer();
    }

    public void clearRouteStartSwitchMakerLayer() {
        mMapViewManager.clearRouteStartSwitchMakerLayer();
    }

    public void clearRouteEndSwitchMakerLayer() {
        mMapViewManager.clearRouteEndSwitchMakerLayer();
    }

    public void displayWholeCurrentFloorMap() {
        mMapViewManager.displayWholeCurrentFloorMap();
    }

    /**
     * Returns 0 while no binder has been received; otherwise returns the floor of the service's
     * last known location.
     */
    public int getLastLocationFloorNumber() {
        int lastLocationFloorNumber = 0;
        if (mLocationBinder != null) {
            NPLocalPoint lastLocation = mLocationBinder.getLastLocation();
            lastLocationFloorNumber = lastLocation.getFloor();
        }
        return lastLocationFloorNumber;
    }

    /**
     * Linear search that returns the first floor with that number, or null when none matches or
     * the list is null or empty.
     */
    public NPMapInfo getNPMapInfo(int floorNumber) {
        NPMapInfo mapInfo = null;
        if (ObjectUtils.isNotEmpty(mMapInfoList)) {
            for (NPMapInfo item : mMapInfoList) {
                if (item.getFloorNumber() == floorNumber) {
                    mapInfo = item;
                    break;
                }
            }
        }
        return mapInfo;
    }

    /**
     * Snaps the raw location onto the nearest point of the route for the current map view, then
     * shows it and centers there with animation. If that path throws a NullPointerException, it
     * shows and centers on the unsnapped location instead.
     */
    public void routeAdsorption(NPRouteResult routeResult, NPLocalPoint location) {
        try {
            NPLocalPoint npLocalPoint = routeResult.getNearestPointFromRoute(location, mMapViewManager.getNPMapView());
            showLocation(npLocalPoint);
            Point centPoint = new Point();
            centPoint.setX(npLocalPoint.getX());
            centPoint.setY(npLocalPoint.getY());
            centerAt(centPoint, true);

        } catch (NullPointerException e) {
            showLocation(location);
            Point centPoint = new Point();
            centPoint.setX(location.getX());
            centPoint.setY(location.getY());
            centerAt(centPoint, true);
        }
    }

    /**
     * Draws the location symbol at the point; it does not recenter the map (routeAdsorption does
     * both).
     */
    public void showLocation(NPLocalPoint npLocalPoint) {
        mMapViewManager.showLocation(npLocalPoint);
    }

    /**
     * The POI lookups below all query the floor currently shown, at map coordinates x and y.
     */
    public NPPoi getAreaPoiOnCurrentFloor(double x, double y) {
        return mMapViewManager.getAreaPoiOnCurrentFloor(x, y);
    }

    public NPPoi getBufferPoiOnCurrentFloor(double x, double y) {
        return mMapViewManager.getBufferPoiOnCurrentFloor(x, y);
    }

    public NPPoi getFacilityPoiOnCurrentFloor(double x, double y) {
        return mMapViewManager.getFacilityPoiOnCurrentFloor(x, y);
    }

    public NPPoi getRoomPoiOnCurrentFloor(double x, double y) {
        return mMapViewManager.getRoomPoiOnCurrentFloor(x, y);
    }

    public NPPoi getFacilityPoiOnCurrentFloorWithNear(double x, double y) {
        return mMapViewManager.getFacilityPoiOnCurrentFloorWithNear(x, y);
    }

    public void processDeviceRotation(double degree) {
        mMapViewManager.processDeviceRotation(degree);
    }

    /**
     * Null-checked, unlike most forwarders, so it can run even when construction failed.
     */
    public void recycle() {
        if (mMapViewManager != null) {
            mMapViewManager.recycle();
        }
    }

    public void hideCallout() {
        mMapViewManager.hideCallout();
    }

    public void highlightPoi(NPPoi poi) {
        mMapViewManager.highlightPoi(poi);
    }

    public void showRouteResultOnCurrentFloor() {
        mMapViewManager.showRouteResultOnCurrentFloor();
    }

    public void showRouteHint(NPDirectionalHint npDirectionalHint, boolean animated) {
        mMapViewManager.showRouteHint(npDirectionalHint, animated);
    }

    public void zoomOut() {
        mMapViewManager.zoomOut();
    }

    public void zoomIn() {
        mMapViewManager.zoomIn();
    }

    public void zoomToScale() {
        mMapViewManager.zoomToScale();
    }

    /**
     * Uses the floor currently displayed; for example, a tap at (12.5, 30.0) on floor 2 stores the
     * point (12.5, 30.0, 2).
     */
    public NPLocalPoint setRouteStartPoint(double x, double y) {
        return setRouteStartPoint(x, y, getCurrentFloorNumber());
    }

    /**
     * Stores the point so requestRoute() can use it, and draws the start marker.
     */
    public NPLocalPoint setRouteStartPoint(double x, double y, int floorNumber) {
        startLocalPoint = new NPLocalPoint(x, y, floorNumber);
        mMapViewManager.setRouteStart(startLocalPoint);
        return startLocalPoint;
    }

    /**
     * Unlike the coordinate overloads, this only draws the marker and leaves startLocalPoint
     * unchanged, so requestRoute() would still use the previous stored start.
     */
    public void setRouteStartPoint(NPLocalPoint startPoint) {
        mMapViewManager.setRouteStart(startPoint);
    }

    /**
     * Draws the end marker only; endLocalPoint is not updated.
     */
    public void setRouteEndPoint(NPLocalPoint endPoint) {
        mMapViewManager.setRouteEnd(endPoint);
    }

    /**
     * Builds the end point on the floor currently displayed.
     */
    public NPLocalPoint setRouteEndPoint(double x, double y) {
        return setRouteEndPoint(x, y, getCurrentFloorNumber());
    }

    public NPLocalPoint setRouteEndPoint(double x, double y, int floorNumber) {
        endLocalPoint = new NPLocalPoint(x, y, floorNumber);
        mMapViewManager.setRouteEnd(endLocalPoint);
        return endLocalPoint;
    }

    /**
     * Uses whatever start and end points the coordinate overloads last stored, which may be null
     * if they were never called.
     */
    public void requestRoute() {
        requestRoute(startLocalPoint, endLocalPoint);
    }

    public void requestRoute(NPLocalPoint startLocalPoint, NPLocalPoint endLocalPoint) {
        mRouteManager.requestRoute(startLocalPoint, endLocalPoint);
    }

    /**
     * Removes the route line and the start and end markers; the switch markers are cleared
     * separately through their own methods.
     */
    public void clearRouteLayer() {
        mMapViewManager.clearRouteLayer();
        mMapViewManager.clearRouteStartMakerLayer();
        mMapViewManager.clearRouteEndMakerLayer();
    }

    public void setRouteResult(NPRouteResult npRouteResult) {
        mMapViewManager.setRouteResult(npRouteResult);
    }

    /**
     * Refreshes labels before changing floor, which setFloorNumber does not do.
     */
    public void setFloor(NPMapInfo npMapInfo) {
        mMapViewManager.checkLabels();
        mMapViewManager.setFloor(npMapInfo);
    }

    public void showRouteEndSymbol(Point endLocation) {
        mMapViewManager.showRouteEndSymbol(endLocation);
    }

    public void showRouteStartSymbol(Point startLocation) {
        mMapViewManager.showRouteStartSymbol(startLocation);
    }

    public void showRouteStartSwitchSymbolOnCurrentFloor(Point point) {
        mMapViewManager.showRouteStartSwitchSymbolOnCurrentFloor(point);
    }

    public void showRouteEndSwitchSymbolOnCurrentFloor(Point point) {
        mMapViewManager.showRouteEndSwitchSymbolOnCurrentFloor(point);
    }

    public void setRouteRotationAngle(boolean enable) {
        mMapViewManager.setRouteRotationAngle(enable);
    }

    public void zoomOut(boolean animated) {
        mMapViewManager.zoomOut(animated);
    }

    public void centerAt(Point centerPt, boolean animated) {
        mMapViewManager.centerAt(centerPt, animated);
    }

    /**
     * The three lookups below query the local database helper created in initDb, which exists only
     * after a successful constructor.
     */
    public PoiItem getPoiItemByPoiId(String poiId) {
        return sqLiteUtility.getPoiDataByPoiId(poiId);
    }

    /**
     * Returns the row found by the helper's getColorIdByCategoryId query for this category.
     */
    public PoiItem getPoiItemByCategoryId(int categoryId) {
        return sqLiteUtility.getColorIdByCategoryId(categoryId);
    }

    public ArrayList<PoiItem> getPoiDataByPoiItem(PoiItem dataPoiItem) {
        return sqLiteUtility.getPoiDataByPoiItem(dataPoiItem);
    }

    public void removeAll() {
        mMapViewManager.removeAll();
    }

    private void setResolution(double resolution) {
        mMapViewManager.setResolution(resolution);
    }

    public double getResolution() {
        return mMapViewManager.getResolution();
    }

    public void addMapListener(NPMapView.NPMapViewListenser npMapViewListenser) {
        mMapViewManager.addMapListener(npMapViewListenser);
    }

    /**
     * Receives the location broadcasts sent by LocationService and routes them to
     * mOnLocationListener by update code.
     */
    private class LocationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both values are read through LocationService's static helpers, so the layout of the
            // intent extras is defined there.
            int code = LocationService.getUpdateLocationCode(intent);
            String buildingId = LocationService.getBuildingId(intent);
            // 0: location update, 1: location failure, 2: heading update
            switch (code) {
                case LocationService.LocationCode.UpdateLocationSuccess:
                    NPLocalPoint point = LocationService.getUpdateLocationPoint(intent);
                    if (mOnLocationListener != null) {
                        mOnLocationListener.onUpdateLocation(buildingId, point);
                    }
                    break;
                case LocationService.LocationCode.UpdateLocationFailed:
                    if (mOnLocationListener != null) {
                        mOnLocationListener.onFailUpdateLocation(buildingId);
                    }
                    break;
                case LocationService.LocationCode.UpdateDeviceHeading:
                    // The heading is read only for heading broadcasts and is passed on together
                    // with the building ID.
                    double degree = LocationService.getMapDegree(intent);
                    if (mOnLocationListener != null) {
                        mOnLocationListener.onUpdateDeviceHeading(buildingId, degree);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
