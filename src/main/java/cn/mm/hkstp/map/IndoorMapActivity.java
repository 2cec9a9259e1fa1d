/*
 * Shows an indoor building map and drives search highlighting, POI detail cards and multi-floor
 * route guidance on it. Setup runs onAfterViewCreated, then getData, initView and initMapVersion.
 * The map-init callback of initMapVersion calls initMap, which builds the MapManager and, only if
 * that manager reports success, wires listeners, symbols, presenters, timers and the promotion
 * request. Location updates flow into didUpdateLocationDelegate, which follows the user across
 * floors, keeps live guidance on the route and re-requests a route on deviation. Routing runs from
 * startPoint and endPoint through requestRoute to onSolveRouteWithResult, then to setMapInfo or
 * resetRoute, which rebuild the step pager and call centerMap one second later.
 */
package cn.mm.hkstp.map;

import android.app.Activity;
import android.common.DensityUtils;
import android.common.LoadViewUtils;
import android.common.http.HttpEngineCallback;
import android.common.http.config.HttpFactory;
import android.common.receiver.ConnectivityChangedReceiver;
import android.common.utils.CommonUtils;
import android.common.utils.NotificationCenter;
import android.common.xutlis.ObjectUtils;
import android.common.xutlis.Spanny;
import android.common.xutlis.toastor.Toaster;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.mm.hkstp.ApplicationLoader;
import cn.mm.hkstp.R;
import cn.mm.hkstp.map.adapter.RouteGuideAdapter;
import cn.mm.hkstp.map.entity.PushEntity;
import cn.mm.hkstp.map.entity.SearchCategoryEntity;
import cn.mm.hkstp.map.entity.Shop;
import cn.mm.hkstp.map.invokeitem.PreferentialPushItem;
import cn.mm.hkstp.map.poisearch.PoiSearchUtility;
import cn.mm.hkstp.map.search.CategoryPImpl;
import cn.mm.hkstp.map.search.ICategoryV;
import cn.mm.hkstp.map.shopdetails.IShopDetailsV;
import cn.mm.hkstp.utils.IntentConstance;
import cn.mm.hkstp.widget.PopupWindow.PoiDetailsPopWindow;
import cn.mm.hkstp.widget.PopupWindow.SelectFloorPopupWindow;
import cn.mm.hkstp.widget.PopupWindow.model.Floor;
import cn.mm.hkstp.widget.SaleView;
import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.NPMapLanguage;
import cn.milatro.mapsdk.NPMapView;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.entity.NPPictureMarkerSymbol;
import cn.milatro.mapsdk.poi.NPPoi;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRouteManager;
import cn.milatro.mapsdk.route.NPRoutePart;
import cn.milatro.mapsdk.route.NPRouteResult;

import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.milatro.maps.MapFileController;
import com.milatro.maps.MapsInitializer;
import com.milatro.maps.datamodel.NPLocalRegion;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.MapManager;
import com.milatro.maps.manager.OnLocationListener;
import com.milatro.maps.manager.OnRouteManagerListener;
import com.milatro.maps.manager.db.SQLiteUtility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import mvp.LazyPresenter;
import mvp.MvpPresenter;

import milatro.core.BaseActivity;
import milatro.core.BaseApplication;
import milatro.core.utils.Toolbar;

/**
 * The activity is its own click, map-view, route-manager, pager, category-view, shop-details-view
 * and notification delegate. Callbacks from all of these read and write the same fields, chiefly
 * isRouting, routeResult, currentRoutePart, the location fields and poiItem, so a change to one
 * handler's handling of these fields affects the others.
 */
public class IndoorMapActivity extends BaseActivity implements
        View.OnClickListener,
        NPMapView.NPMapViewListenser,
        OnRouteManagerListener,
        ViewPager.OnPageChangeListener,ICategoryV, IShopDetailsV,
        NotificationCenter.NotificationCenterDelegate {

    private static final String TAG = IndoorMapActivity.class.getSimpleName();
    /**
     * Gates only the connectivity log lines inside initMap; other Log calls in the class are not
     * wrapped by it.
     */
    private boolean DEBUG = true;
    private MapManager mMapManager;
    private NPMapView mMapView;
    private Activity mActivity;
    /**
     * POIs matched by the last text search. highlightView marks them and then clears the list, so
     * onFinishLoadingFloor redraws them only on the first floor load after the search picked them.
     */
    private ArrayList<PoiItem> items = new ArrayList<>();
    /**
     * Last reported position, with its floor. didUpdateLocationDelegate sets it, and reset sets it
     * to null, so live navigation cannot start again until the next location update arrives.
     */
    private NPLocalPoint currentLocationLocalPoint;
    /**
     * The same x and y as currentLocationLocalPoint, as a map Point for centering and for the
     * curPoint intent extra. A failed location update sets it to null.
     */
    private Point currentLocationPoint;
    /**
     * True from the moment requestRoute sends a request until reset runs. While true, setMapInfo
     * shows the step pager, the floor pickers follow the route, and the route-style location
     * symbol is used.
     */
    private boolean isRouting = false;
    /**
     * The last map tap, stored by onClickAtPoint. setStartPoint and setEndPoint build route points
     * from it, and reset sets it back to null.
     */
    private Point currentPoint;
    /**
     * The POI shown in the detail card. showDetailInfoWindow and showMapAlter assign it. The
     * starting-point, go-here and details actions and the POI details screen all read it.
     */
    private PoiItem poiItem;
    private PoiItem searchResultPoiItem;
    private NPLocalPoint startPoint;
    private NPLocalPoint endPoint;
    /**
     * Null while a route request is pending, because requestRoute clears it, and after reset.
     * onSolveRouteWithResult sets it.
     */
    private NPRouteResult routeResult;
    private RouteGuideAdapter routeGuideAdapter;
    /**
     * The route part drawn on the displayed floor. setMapInfo and resetRoute set it to the first
     * part on that floor, onPageSelected to the page's part, and live navigation to the part
     * nearest the location.
     */
    private NPRoutePart currentRoutePart;
    /**
     * -1 means there is no valid fix. The navigation and details intents carry curFloor and
     * curPoint only when this is not -1 and currentLocationPoint is set.
     */
    private int locationFloorNumber = -1;
    /**
     * Floor of startPoint after a solve. onSolveRouteWithResult uses it to choose which floor to
     * open first.
     */
    private int startFloorNum;
    /**
     * True while live guidance follows the user. During it, map taps are ignored, the plain
     * location dot is not redrawn, and each location update is checked for deviation from the
     * route.
     */
    private boolean isRealTimeNavigation = false;
    /**
     * Restored route rotation after the user flips a step. onPageSelected cancels it and replaces
     * it with a fresh Timer, because a cancelled Timer cannot schedule again.
     */
    private Timer realTimeNavigationTimer;
    /**
     * Periodic timer that keeps the step pager on the step nearest the current location. initTimer
     * starts it and onDestroy cancels it.
     */
    private Timer timer;
    /**
     * floorNumber is the floor initMapConfig opens at startup; getData sets it to 1.
     */
    private int priorFloor = 0, floorNumber;
    private Toolbar mToolbar;
    /**
     * True after any location update and false after a failure. It gates the center button, live
     * navigation and the re-route resume with a Bluetooth toast.
     */
    private boolean isMyLocationValid = false;
    private TimerTask realTimeNavigationTimerTask;
    /**
     * POI under the last map tap. A facility near the tap is looked up first, and a room at the
     * tap point is the fallback.
     */
    NPPoi currentPoi;
    /**
     * Result codes from the POI details screen: RESULT_CODE_CLEAR removes marks, highlight and the
     * card, and RESULT_CODE_CENTER centers on the returned poiItem.
     */
    private static final int RESULT_CODE_CLEAR=200;
    private static final int RESULT_CODE_CENTER=201;
    private ConnectivityChangedReceiver mConnectivityChangedReceiver;
    /**
     * The two states of the overview button. overView means live guidance is running and the
     * button offers an overview; _continue means the overview is shown and the button resumes
     * guidance.
     */
    interface OverViewCode {
        int overView=0;
        int _continue=1;
    }
    /**
     * Starts at overView. The stop button and the _continue branch in onClick both put it back.
     */
    private int overViewCode=OverViewCode.overView;
    /**
     * Set to RouteRequest.RESET_ROUTE when a deviation re-route is sent. onSolveRouteWithResult
     * reads it to pick resetRoute and resume live guidance, then sets it back to 0.
     */
    private int routeRequest = 0;

    @InjectView(R.id.red_point_img)
    ImageView red_point_img;
    @InjectView(R.id.saleView)
    SaleView saleView;//广告
    /**
     * False while the route title shows distance and time, so setSubTitleCurrentFloorName does not
     * overwrite that subtitle with a floor name.
     */
    private boolean isShowFloorName = true;
    /**
     * Null until the first floor finishes loading; onFinishLoadingFloor replaces it on every load.
     * Each location update sends it an empty message.
     */
    private Handler beaconTriggerRealTimeNavigationHandler;//beacon 触发导航路径绘制
    /**
     * While true, location updates switch to the located floor and recenter the map. Picking a
     * floor by hand, a search pick or category and selecting a POI set it to false; the center
     * button sets it back to true.
     */
    private boolean isFollowLoc = true;

    @OnClick(R.id.btn_make_center)
    public void onCompassViewClicked(View view) {
        // Puts the map back into its default mode and refreshes label placement.
        mMapManager.setDefaultMapMode();
        mMapManager.checkLabels();
    }

    @InjectView(R.id.btn_make_center)
    ImageView makeCenter;
    @InjectView(R.id.zoom_in)
    TextView zoomIn;
    @InjectView(R.id.zoom_out)
    TextView zoomOut;
    /**
     * Marker symbol used for search, category and tap marks. initSymbols builds it, so it stays
     * null until map init succeeds.
     */
    private NPPictureMarkerSymbol psMark;
    /**
     * Labels shown in the route marquee title. The navigation notification sets both; the beacon
     * route sets them to "my position" and the end POI's name.
     */
    private String inputStart="",inputEnd="";
    private PoiDetailsPopWindow detailInfoWindow;//详情弹框
    /**
     * Building description filled in getData and passed to MapFileController and to the MapManager
     * constructor.
     */
    private PlaceInfoItem mPlaceInfoItem;
    @InjectView(R.id.iv_floor_select)
    View floorSelectView;
    @InjectView(R.id.indoor_floor_count_layout)
    LinearLayout indoor_floor_count_layout;
    @InjectView(R.id.indoor_floor_count_tv)
    TextView indoor_floor_count_tv;

    @InjectView(R.id.iv_navigation)
    View navigationIv;//特色导航
    @InjectView(R.id.tv_real_time_navigation)
    TextView realTimeNavigationTv;

    @InjectView(R.id.iv_next_step)
    ImageView nextStepIv;
    @InjectView(R.id.iv_last_step)
    ImageView lastStepIv;

    @InjectView(R.id.iv_navigation_layout)
    View navigationView;//整个特色导航及其文字

    @InjectView(R.id.iv_overview)
    TextView nvOverview;//特色导航概览


    @InjectView(R.id.route_guid_viewpager)
    ViewPager route_guid_viewpager;
    @InjectView(R.id.map_info_window)
    View infoWindow;//详情布局

    /**
     * -1 means no category search is active. cleanCategory puts it back, and the category
     * notification parses it from the search entity.
     */
    private int categoryID = -1;
    private List<PushEntity> pushEntities;//发送广告
    /**
     * Maps a floor number to its order, so the route arrows can compare floors whose numbers skip
     * zero, such as -1 and 1.
     */
    private HashMap<Integer, Integer> floorNumHashMap = new HashMap<>();
    private CategoryPImpl mCategoryPImpl;
    private PoiDetailsImpl mPoiDetailsImpl;

    private boolean isRealTimeNavigationFromBeacon = false;
    /**
     * Floor list for the result-count picker. During a category search updateFloorPop fills it
     * with per-floor result counts, and cleanCategory empties it.
     */
    private List<Floor> floorCategoryList;//设施楼层
    /**
     * Category search results keyed by floor number. onCategoryResult sets it, and cleanCategory
     * empties it in place.
     */
    private HashMap<Integer, ArrayList<PoiItem>> categoryData;
    /**
     * Forwards the location manager's callbacks to the delegate methods and drops the building id.
     */
    private OnLocationListener onLocationListener = new OnLocationListener() {
        @Override
        public void onUpdateLocation(String buildingId, NPLocalPoint location) {
            didUpdateLocationDelegate(location);
        }

        @Override
        public void onFailUpdateLocation(String buildingId) {
            didFailUpdateLocationDelegate();
        }

        @Override
        public void onUpdateDeviceHeading(String buildingId, double angle) {
            didUpdateDeviceHeadingDelegate(angle);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the rest of the setup is in onAfterViewCreated.
        setContentView(R.layout.activity_indoor_map);
    }

    /**
     * Must run before initMapVersion, which reads the building id from mPlaceInfoItem, and before
     * initMap, which hands mPlaceInfoItem to the MapManager.
     */
    private void getData() {
        // Each floor its own order, rising with the floor.
        floorNumHashMap.put(-1, 1);
        floorNumHashMap.put(1, 2);
        floorNumHashMap.put(2, 3);
        floorNumHashMap.put(3, 4);
        floorNumber = 1;
        mPlaceInfoItem = new PlaceInfoItem();
        mPlaceInfoItem.setCityId("999077");
        mPlaceInfoItem.setBuildingId("99907700004");
        mPlaceInfoItem.setBeaconRegionMajor("");
        mPlaceInfoItem.setBeaconServiceUuid("99907700-0004-0002-9B43-1665B1CF6E3A");

        // The MapFileController singleton gets the same building and city, so the file id later
        // used by the category query refers to this building.
        MapFileController.getInstance().setBuildingId("99907700004");
        MapFileController.getInstance().setCityId(mPlaceInfoItem.getCityId());
        MapFileController.getInstance().setPlaceInfoItem(mPlaceInfoItem);


        String startFlag = getIntent().getStringExtra("START_FLAG");
        // START_FLAG "EVENT" arms the beacon route. The handler built in onFinishLoadingFloor then
        // draws a route to the first "studio" POI on the next location update.
        if ("EVENT".equals(startFlag)) {
            isRealTimeNavigationFromBeacon = true;
        }
    }

    /**
     * Called from the map-init success callback. When checkInitMapSuccessful is false, mMapManager
     * exists but none of the listeners, symbols, presenters or timers below are set up.
     */
    private void initMap() {
        mMapManager = new MapManager(mActivity,mMapView,mPlaceInfoItem);
        if(mMapManager.checkInitMapSuccessful()){
            initMapConfig();
            initMapListener();
            initSymbols();
            mCategoryPImpl = new CategoryPImpl(this);
            mPoiDetailsImpl = new PoiDetailsImpl(this);
            initTimer();
            initRealTimeNavigationTimer();
            initPreferentialPush();
            // On reconnect the route manager is refreshed; a disconnect only logs.
            mConnectivityChangedReceiver.setOnConnectivityChangedListener(new ConnectivityChangedReceiver.OnConnectivityChangedListener() {
                @Override
                public void onConnect() {
                    if (DEBUG) {
                        Log.i(TAG, "network connect");
                    }
                    mMapManager.refreshRouteManager();
                }

                @Override
                public void onDisconnect() {
                    if (DEBUG) {
                        Log.i(TAG, "network disconnect");
                    }
                }
            });
        }
    }

    /**
     * Asks for Bluetooth permission with the dialog strings, opens the default floor and sets the
     * floor subtitle. The floor names "OUTDOOR" and "CAR PARK" become localized strings and any
     * other name is shown as it is; setSubTitleCurrentFloorName and getFloors use the same
     * mapping.
     */
    private void initMapConfig(){
        mMapManager.checkBluetooth(R.string.dialog_bluetooth_permission_title,
                R.string.dialog_bluetooth_permission_content,
                R.string.dialog_bluetooth_location_permission_positive,
                R.string.dialog_bluetooth_location_permission_negative);
        //设置默认楼层
        mMapManager.setFloorNumber(floorNumber);
        mToolbar.setSubTitleIsViable(true);
        String floorName = "";
        if ("OUTDOOR".equals(mMapManager.getFloorNameByFloorNumber(floorNumber))) {
            floorName = getString(R.string.indoor_map_floor_name_outdoor);
        } else if ("CAR PARK".equals(mMapManager.getFloorNameByFloorNumber(floorNumber))) {
            floorName = getString(R.string.indoor_map_floor_name_carpark);
        } else {
            floorName = mMapManager.getCurrentFloorName();
        }
        mToolbar.setSubTitle(floorName);
    }

    private void initMapListener(){
        mMapManager.setOnLocationListener(onLocationListener);
        mMapManager.setOnRouteManagerListener(this);
        mMapManager.setMapViewListener(this);
    }

    @Override
    protected void onStart(){
        super.onStart();
    }

    private void initMapVersion(){
        // Nothing happens without a non-empty building id, and then the map is never initialized.
        if(mPlaceInfoItem!=null&&!TextUtils.isEmpty(mPlaceInfoItem.getBuildingId())) {
            String buildId = mPlaceInfoItem.getBuildingId();
            String theme = "";
            String zipName = "";
            String versionUrl = "https://203.0.113.10/indoor/services/";
            String downloadUrl = "https://203.0.113.10/indoor/services/MapDownload";
            int slang = ((BaseApplication) getApplication()).getLanguageSettingPref();
            NPMapLanguage language;
            // Language preference 0 selects English, and any other value selects Traditional
            // Chinese.
            if (slang == 0) {
                language = NPMapLanguage.NPEnglish;
            } else {
                language = NPMapLanguage.NPTraditionalChinese;
            }
            // The loading dialog stays up until the map-init callback reports finish or failure;
            // both paths dismiss it.
            LoadViewUtils.show(this,"init maps...");
            // Only onInitFinish continues to initMap. On failure mMapManager stays null, which is
            // why the zoom buttons check it.
            new MapsInitializer.Builder()
                    .buildingId(buildId)
                    .language(language)
                    .url(versionUrl, downloadUrl)
                    .theme(theme)
                    .assetsZipName(zipName)
                    .listener(new MapsInitializer.OnMapInitListener() {
                        @Override
                        public void onInitFinish(String fileId) {
                            LoadViewUtils.dismiss();
                            initMap();
                        }

                        @Override
                        public void onInitFailure() {
                            LoadViewUtils.dismiss();
                        }
                    }).build();
        }
    }

    @Override
    protected void readBundle(Bundle savedInstanceState) {
    }

    /**
     * A null or empty result shows the empty-result toast and keeps the old categoryData;
     * otherwise the data is stored and the floor picker counts are rebuilt.
     */
    @Override
    public void onCategoryResult(HashMap<Integer, ArrayList<PoiItem>> data) {
        if (data==null||data.isEmpty()) {
            Toaster.toast(R.string.empty_search_result);
        } else {
            this.categoryData = data;
            updateFloorPop();
        }

    }

    /**
     * TimerTask runs on the timer's own thread, so the pager update is posted to the UI thread.
     * The pager moves only during live navigation, with a non-null hint and a step index of 0 or
     * more.
     */
    private void initTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run(){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NPDirectionalHint hint=mMapManager.getRouteDirectionalHintForLocation(routeResult,
                                currentLocationLocalPoint);
                        if (isRealTimeNavigation && route_guid_viewpager != null&&hint!=null) {
                            int index = routeGuideAdapter.getCurrentStep(hint);
                            if (index >= 0) {
                                route_guid_viewpager.setCurrentItem(index);
                            }
                        }
                    }
                });
            }
        };
        // First run at once, then every 10 * 1000 = 10000 ms.
        timer.schedule(timerTask, 0, 10 * 1000);
    }

    private void initPreferentialPush() {
        PreferentialPushItem preferentialPushItem = new PreferentialPushItem(mPlaceInfoItem.getBuildingId());
        // The response arrives asynchronously. A failure clears pushEntities, and a success
        // replaces them with the result list.
        HttpFactory.getInstance().getHKPushHttpEngine().invokeAsync(preferentialPushItem, 3,
                new HttpEngineCallback<PreferentialPushItem>() {
                    @Override
                    public void handleSuccess(PreferentialPushItem sourceRequest, boolean isCacheResult) {
                        pushEntities = sourceRequest.getResultObject();
                        // The first promotion of the loaded list is shown in the sale banner.
                        for (int i = 0; pushEntities != null && i < pushEntities.size(); i++) {
                            PushEntity entity = pushEntities.get(i);
                            if ("promotion".equals(entity.getEventType())) {
                                sendBroadcast(entity.getPreImg(), entity.getPreNameByLan(mActivity), entity.getContentByLan(mActivity));
                                break;
                            }
                        }
                    }

                    @Override
                    public void handleFailure(PreferentialPushItem sourceRequest, boolean isCacheResult) {
                        pushEntities = null;
                    }
                });
    }

    /**
     * Rebuilds the floor picker from categoryData. Each result floor gets its count and moves to
     * the list end, and counts on floors other than the shown one add up in count. With results
     * {1: 3 POIs, 2: 5 POIs} while floor 1 is shown, count is 5 and the banner reads "5 search
     * results on other floor."
     */
    private void updateFloorPop(){
        floorCategoryList = new ArrayList<Floor>();
        int count = 0;
        Iterator<Map.Entry<Integer,ArrayList<PoiItem>>> entries = categoryData.entrySet().iterator();
        final List<Floor> list = getFloors();
        // The list built by getFloors replaces the empty one above, so floorCategoryList and list
        // are the same object from here on.
        this.floorCategoryList = list;
        int size;
        while (entries.hasNext()) {
            Map.Entry<Integer,ArrayList<PoiItem>> entry = entries.next();

            int floorIndex = entry.getKey();
            size = list.size();
            for (int i = 0;i<size;i++) {
                Floor floor = list.get(i);
                if (floorIndex == floor.getFloorNumber()) {
                    int listsize = entry.getValue().size();
                    floor.setResultNum(listsize + "");
                    if (mMapManager.getCurrentFloorNumber() != floorIndex) {
                        count = count + listsize;
                    }
                    // Removing at i and re-adding is safe inside the loop, because the break that
                    // follows stops the scan before the index is reused.
                    floorCategoryList.remove(i);
                    floorCategoryList.add(floor);
                    break;
                }
            }
        }
        // Sorting by floor number undoes the moves above, so the picker lists floors in ascending
        // order.
        Collections.sort(floorCategoryList, new SortByIndex());
        indoor_floor_count_tv.setVisibility(View.VISIBLE);
        indoor_floor_count_layout.setVisibility(View.VISIBLE);
        // With no results off the shown floor, the banner and red dot are hidden; otherwise the
        // banner shows the count and opens refreshFloorData when tapped.
        if (count == 0) {
            indoor_floor_count_layout.setVisibility(View.GONE);
            red_point_img.setVisibility(View.GONE);
        } else {
            indoor_floor_count_layout.setVisibility(View.VISIBLE);
            red_point_img.setVisibility(View.VISIBLE);
            indoor_floor_count_tv.setText(count + " search results on other floor.");
            indoor_floor_count_tv.setOnClickListener(this);
        }
        markCurrentFloorCommunalFacility();
    }
    private int colorId=-1;
    /**
     * Highlights only the category results on the shown floor. updateFloorPop calls it, and
     * centerMap calls it 1.5 s after a floor switch without a route, so the highlight follows
     * floor changes.
     */
    private void markCurrentFloorCommunalFacility(){
        if (categoryData != null && this.categoryData.size()>0) {
            mMapManager.clearHighLight();
            Iterator<Map.Entry<Integer,ArrayList<PoiItem>>> entries=categoryData.entrySet().iterator();
            while(entries.hasNext()) {
                Map.Entry<Integer,ArrayList<PoiItem>> entry = entries.next();
                int floorIndex = entry.getKey();
                if (floorIndex == mMapManager.getCurrentFloorNumber()) {
                    highlightedCommunalFacilityPOI(entry.getValue());
                }
            }
            // colorId stays -1 until a category search finds a POI of its category, so the
            // facility layer is only shown after such a search.
            if(colorId!=-1){
                mMapManager.showFacilityOnCurrentWithCategory(categoryID);
            }
        }
    }

    /**
     * Marks each POI with psMark. When a category color is known, it also shows that category's
     * facilities and fits the map to the POIs with 50 dp of padding.
     */
    private void highlightedCommunalFacilityPOI(ArrayList<PoiItem> poiItems) {
        mMapManager.clearHighLight();
        mMapManager.highlightAndMarkPOIs(poiItems,psMark);//add mark
        if(colorId != -1) {
            mMapManager.showFacilityOnCurrentWithCategory(categoryID);
            mMapManager.centerMapAtRegion(poiItems, DensityUtils.dp2px(50));
        }
    }

    /**
     * Drops all category and text-search state. categoryData and floorCategoryList are emptied in
     * place, so afterwards the floor button sees no results and opens the plain floor picker.
     */
    private void cleanCategory() {
        searchResultPoiItem = null;
        mMapManager.clearHighLight();
        categoryID = -1;
        indoor_floor_count_tv.setVisibility(View.INVISIBLE);
        red_point_img.setVisibility(View.INVISIBLE);
        indoor_floor_count_layout.setVisibility(View.INVISIBLE);
        if (categoryData != null) {
            categoryData.clear();
        }
        if (floorCategoryList != null) {
            floorCategoryList.clear();
        }
    }

    /**
     * Picker over floorCategoryList, with result counts. Any pick turns location following off.
     * Picking the shown floor only closes the picker; picking another floor moves the selection
     * mark and switches floors.
     */
    private void refreshFloorData() {
        final SelectFloorPopupWindow popupWindow = new SelectFloorPopupWindow(mActivity);
        popupWindow.setData(floorCategoryList);
        popupWindow.setFloorSelectListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Floor floorItem = (Floor) parent.getItemAtPosition(position);
                if (floorItem.getFloorNumber() == mMapManager.getCurrentFloorNumber()) {
                    isFollowLoc = false;
                    popupWindow.dismiss();
                } else {
                    isFollowLoc = false;
                    mMapManager.clearHighLight();
                    for (Floor floor:floorCategoryList) {
                        floor.setSelected(false);
                    }
                    floorItem.setSelected(true);
                    // While routing, if the chosen floor is the floor of nPRoutePartNext, that
                    // part becomes the current part through setMapInfoAndRoutePart; any other
                    // floor opens through setMapInfo, which picks the first route part on it.
                    if (isRouting) {
                        if (nPRoutePartNext == null) {
                            for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                    setMapInfo(mapInfo);
                                    break;
                                }
                            }
                        } else {
                            if (nPRoutePartNext.getMapInfo().getFloorNumber() != floorItem.getFloorNumber()) {
                                for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                    if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                        setMapInfo(mapInfo);
                                        break;
                                    }
                                }
                            } else if (nPRoutePartNext.getMapInfo().getFloorNumber() == floorItem.getFloorNumber()) {
                                // Reached only when nPRoutePartNext's floor equals the chosen
                                // floor, so this part continues the route on that floor.
                                for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                    if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                        setMapInfoAndRoutePart(mapInfo, nPRoutePartNext);
                                        break;
                                    }
                                }
                            }
                        }
                    } else {
                        for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                            if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                setMapInfo(mapInfo);
                                break;
                            }
                        }
                    }
                    popupWindow.dismiss();
                    indoor_floor_count_tv.setVisibility(View.GONE);
                    red_point_img.setVisibility(View.GONE);
                    indoor_floor_count_layout.setVisibility(View.GONE);
                }
            }
        });
        // Anchored at the bottom center of the root view R.id.main.
        popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        // The presenters this screen uses, CategoryPImpl and PoiDetailsImpl, are created in
        // initMap; this one is the base activity's required presenter.
        return new LazyPresenter();
    }

    /**
     * Keeps the toolbar for later title, subtitle and left-button changes and sets the home title,
     * back button and search icon.
     */
    @Override
    protected void initAppBar(Toolbar toolbar) {
        mToolbar = toolbar;
        mToolbar.setTitleIsViable(true);
        mToolbar.setTitle(R.string.home_title);
        setToolbarLeftBackEnable();
        mToolbar.setRightImageViewIsViable(true);
        mToolbar.setRightImageView(R.drawable.ic_search_bg);
        mToolbar.setRightImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(detailInfoWindow!=null){
                    detailInfoWindow.dismiss();
                }
                // The card, tap mark, search marks and highlight are cleared first. SearchActivity
                // is started without a request code, so onActivityResult does not see its result.
                mMapManager.clearClickedMark();//清除点击产生地标
                mMapManager.clearMark();
                mMapManager.clearHighLight();
                Intent intent = new Intent(mActivity, SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_main_menu, menu);
        return true;
    }

    @Override
    protected void onAfterViewCreated() {

        // mActivity must be set before anything else here, because the receiver, the MapManager
        // and the popups are built from it.
        mActivity = this;
        // The receiver is created and registered before the map exists; initMap sets its listener
        // later, and onDestroy unregisters it.
        mConnectivityChangedReceiver=new ConnectivityChangedReceiver(mActivity);
        mConnectivityChangedReceiver.registerReceiver();
        getData();
        // initView binds mMapView, which initMap passes to the MapManager, so it runs before
        // initMapVersion starts map init.
        initView();
        initMapVersion();

        // Built after initView from the injected infoWindow view. The directions and
        // starting-point buttons and the card body all route to onClick.
        detailInfoWindow=new PoiDetailsPopWindow(infoWindow);
        detailInfoWindow.setMapPoiDirectionsViewOnClickListener(this);
        detailInfoWindow.setMapPoiStartingPointOnClickListener(this);
        infoWindow.setOnClickListener(this);
        nvOverview.setOnClickListener(this);
        // Each observer added here is removed in onDestroy. Search and navigation screens report
        // back to didReceivedNotification through these ids.
        NotificationCenter.getInstance().addObservers(this, NotificationCenter.transferHint);
        NotificationCenter.getInstance().addObservers(this, NotificationCenter.navigateNotificationFromNavigationSearch);
        NotificationCenter.getInstance().addObservers(this, NotificationCenter.searchCategoryResultFormSearch);
        NotificationCenter.getInstance().addObservers(this,NotificationCenter.searchPoiResultFormSearch);
    }

    /**
     * Creates the timer and task but does not schedule them. onPageSelected replaces both and
     * schedules the rotation restore.
     */
    private void initRealTimeNavigationTimer() {
        realTimeNavigationTimer = new Timer();
        realTimeNavigationTimerTask = new TimerTask() {
            @Override
            public void run() {
                mMapManager.setRouteRotationAngle(true);
            }
        };
    }

    private void setSubTitleCurrentFloorName() {
        // Skipped when the map info list is missing or while the route title owns the subtitle,
        // since isShowFloorName is then false.
        if(mMapManager.getNPMapInfoList()!=null && isShowFloorName) {
            mToolbar.setSubTitleIsViable(true);
            String floorName = "";
            if ("OUTDOOR".equals(mMapManager.getCurrentFloorName())) {
                floorName = getString(R.string.indoor_map_floor_name_outdoor);
            } else if ("CAR PARK".equals(mMapManager.getCurrentFloorName())) {
                floorName = getString(R.string.indoor_map_floor_name_carpark);
            } else {
                floorName = mMapManager.getCurrentFloorName();
            }
            mToolbar.setSubTitle(floorName);
        }
    }
    /**
     * Result bar inflated once in initView, added to the toolbar content on a search result and
     * removed on clear, navigation or a new search.
     */
    private View searchTitleBar;
    private TextView searchTitle;
    private void initView() {
        mMapView = (NPMapView) findViewById(R.id.indoor_mapview);
        indoor_floor_count_tv.setVisibility(View.INVISIBLE);
        red_point_img.setVisibility(View.INVISIBLE);
        indoor_floor_count_layout.setVisibility(View.INVISIBLE);
        floorSelectView.setOnClickListener(this);

        navigationIv.setOnClickListener(this);
        makeCenter.setOnClickListener(this);
        realTimeNavigationTv.setOnClickListener(this);

        // 45 px gap between route step cards.
        route_guid_viewpager.setPageMargin(45);
        route_guid_viewpager.setOnPageChangeListener(this);
        route_guid_viewpager.setVisibility(View.GONE);
        lastStepIv.setVisibility(View.GONE);
        nextStepIv.setVisibility(View.GONE);
        realTimeNavigationTv.setVisibility(View.GONE);
        navigationIv.setVisibility(View.VISIBLE);

        // The mark popup starts hidden; setMapInfo, setMapInfoAndRoutePart and
        // onFinishLoadingFloor hide it again.
        mark_layer_popview.setVisibility(View.GONE);

        searchTitleBar = View.inflate(mActivity, R.layout.layout_search_result_title_bar, null);
        searchTitleBar.setClickable(true);

        searchTitle = (TextView) searchTitleBar.findViewById(R.id.tv_search_title);
        ImageView clearSearchResultIv = (ImageView) searchTitleBar.findViewById(R.id.iv_clear_search_result);
        // Clear button on the result bar: drops category and search state, removes the bar and
        // closes the card.
        clearSearchResultIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cleanCategory();
                searchResultPoiItem = null;
                mToolbar.getContentView().removeView(searchTitleBar);
                detailInfoWindow.dismiss();
            }
        });

        RelativeLayout searchContentRl = (RelativeLayout) searchTitleBar.findViewById(R.id.rl_search_content);
        // Reopens SearchActivity with the previous pick in the "data" bundle under
        // ACTIVITY_REQUEST, then clears the current results and removes the bar.
        searchContentRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mActivity, SearchActivity.class);
                Bundle b = new Bundle();
                if (searchResultPoiItem != null) {
                    b.putParcelable("searchResultPoiItem", searchResultPoiItem);
                }
                intent.putExtra("data", b);
                startActivityForResult(intent, ACTIVITY_REQUEST);
                detailInfoWindow.dismiss();
                cleanCategory();
                mToolbar.getContentView().removeView(searchTitleBar);

            }
        });
        // Steps back one page unless the first page is shown. From page 2 of 5 it moves to page 1;
        // the back arrow stays visible because 1 is not 0, and the next arrow shows because 1 is
        // not the last index 4.
        lastStepIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItemPositon = route_guid_viewpager.getCurrentItem();
                int startItemPositon = 0;
                if (startItemPositon < currentItemPositon) {
                    route_guid_viewpager.setCurrentItem(currentItemPositon - 1);
                }
                if(route_guid_viewpager.getCurrentItem()==0) {
                    lastStepIv.setVisibility(View.GONE);
                }
                int endItemPositon = route_guid_viewpager.getAdapter().getCount() - 1;
                if (route_guid_viewpager.getCurrentItem() != endItemPositon) {
                    nextStepIv.setVisibility(View.VISIBLE);
                }

            }
        });//上一步按钮

        // Steps forward one page unless the last page is shown. From page 3 of 5 it moves to the
        // last index 4, which hides the next arrow and shows the back arrow.
        nextStepIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentItemPositon = route_guid_viewpager.getCurrentItem();
                int endItemPositon = route_guid_viewpager.getAdapter().getCount() - 1;
                if (currentItemPositon < endItemPositon) {
                    route_guid_viewpager.setCurrentItem(currentItemPositon + 1);
                }
                if(route_guid_viewpager.getCurrentItem()==endItemPositon){
                    nextStepIv.setVisibility(View.GONE);
                }
                if(route_guid_viewpager.getCurrentItem()!=0){
                    lastStepIv.setVisibility(View.VISIBLE);
                }
            }
        });//下一步按钮
        zoomIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapManager != null) {
                    mMapManager.zoomIn();
                }
            }
        });//放大地图
        zoomOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMapManager != null) {
                    mMapManager.zoomOut();
                }
            }
        });//缩小地图
    }
    /**
     * Builds a card POI from a tap on the shown floor, placed at the given label point and tagged
     * with the shown floor's number and name.
     */
    private void showMapAlter(String name, String poiID, Point point) {
        poiItem = new PoiItem();
        poiItem.setLabel_x(point.getX());
        poiItem.setLabel_y(point.getY());
        poiItem.setNameByLanguage(name);
        poiItem.setPoi_id(poiID);
        poiItem.setFloor_index(mMapManager.getCurrentFloorNumber());
        poiItem.setFloor_name(mMapManager.getCurrentFloorName());
        showDetailInfoWindow(poiItem);
    }
    @Override
    public void onClick(View view) {
        // Taps that CommonUtils treats as a fast double click are ignored.
        if (!CommonUtils.isFastDoubleClick()) {
            switch (view.getId()) {
                case R.id.btn_make_center:
                    // Following is turned on before the checks, so even when the location toast
                    // returns early, the next valid update follows the user.
                    isFollowLoc = true;
                    mMapManager.clearHighLight();
                    if (!isMyLocationValid) {
                        Toaster.toast(R.string.indoor_map_open_bluetooth);
                        return;
                    }
                    if (mMapManager.getNPMapInfoList() == null) {
                        return;
                    }
                    mMapManager.displayWholeCurrentFloorMap();
                    // A fix on another floor opens that floor through setMapInfo, and
                    // onFinishLoadingFloor centers once it loads; a fix on the shown floor centers
                    // at once. Labels are rechecked after 1 s.
                    if (currentLocationLocalPoint != null) {
                        int floorOfLocation = currentLocationLocalPoint.getFloor();
                        if (mMapManager.getCurrentFloorNumber() != floorOfLocation) {
                            NPMapInfo mapInfo = mMapManager.getNPMapInfo(floorOfLocation);
                            mMapManager.clearHighLight();
                            setMapInfo(mapInfo);
                        } else {
                            mMapManager.centerAt(currentLocationPoint, true);
                        }
                    }

                    ApplicationLoader.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mMapManager.checkLabels();
                        }
                    },1000);
                    break;
                case R.id.tv_real_time_navigation:
                    performRealTimeNavigation();
                    break;
                case R.id.iv_navigation:
                    mMapManager.clearHighLight();
                    if (searchTitleBar != null) {
                        mToolbar.getContentView().removeView(searchTitleBar);
                    }
                    cleanCategory();
                    Intent intentStartSearchActivity = new Intent(mActivity, NavigationSearchActivity.class);
                    // The current location is passed only when a fix exists, so the navigation
                    // search can offer it as a start point.
                    if (-1 != locationFloorNumber && currentLocationPoint != null) {
                        intentStartSearchActivity.putExtra("curFloor", locationFloorNumber);
                        intentStartSearchActivity.putExtra("curPoint", currentLocationPoint);
                    }
                    // The result-code constant is reused as the request code for the navigation
                    // search screen.
                    startActivityForResult(intentStartSearchActivity, IntentConstance.RETURN_NAVIGATION_RESULT_CODE);
                    break;
                case R.id.iv_overview: {
                    // overView stops live guidance and rotation and fits the first route part on
                    // the shown floor with an offset of 100, and the button then reads "continue".
                    // _continue puts the label back and resumes live guidance.
                    switch (overViewCode) {
                        case OverViewCode.overView:
                            isRealTimeNavigation = false;
                            overViewCode = OverViewCode._continue;
                            nvOverview.setText(R.string.indoor_map_continue);
                            mMapManager.setRouteRotationAngle(false);
                            mMapManager.clearHighLight();
                            animateMapViewToRegion(routeResult, mMapManager.getCurrentFloorNumber(), 100);
                            break;
                        case OverViewCode._continue:
                            overViewCode = OverViewCode.overView;
                            nvOverview.setText(R.string.indoor_map_overview);
                            performRealTimeNavigation();
                            break;
                        default:
                            break;
                    }
                    break;
                }
                case R.id.iv_floor_select: {
                    // With category results present, the picker shows result counts through
                    // refreshFloorData; otherwise a plain list from getFloors is used.
                    if (categoryData != null && categoryData.size() > 0) {
                        refreshFloorData();
                        break;
                    }
                    // Same selection rules as refreshFloorData, but over a fresh floor list, and
                    // the result banner is hidden as soon as the picker opens.
                    final SelectFloorPopupWindow popupWindow = new SelectFloorPopupWindow(mActivity);
                    final List<Floor> floors = getFloors();
                    popupWindow.setData(floors);
                    popupWindow.setFloorSelectListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            Floor floorItem = (Floor) parent.getItemAtPosition(position);
                            if (floorItem.getFloorNumber() == mMapManager.getCurrentFloorNumber()) {
                                isFollowLoc = false;
                                popupWindow.dismiss();
                            } else {
                                isFollowLoc = false;
                                mMapManager.clearHighLight();
                                for (Floor floor:floors) {
                                    floor.setSelected(false);
                                }
                                floorItem.setSelected(true);
                                if (isRouting) {
                                    if (nPRoutePartNext == null) {
                                        for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                            if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                                setMapInfo(mapInfo);
                                                break;
                                            }
                                        }
                                    } else {
                                        if (nPRoutePartNext.getMapInfo().getFloorNumber() != floorItem.getFloorNumber()) {
                                            for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                                if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                                    setMapInfo(mapInfo);
                                                    break;
                                                }
                                            }
                                        } else if (nPRoutePartNext.getMapInfo().getFloorNumber() == floorItem.getFloorNumber()) {
                                            for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                                if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                                    setMapInfoAndRoutePart(mapInfo, nPRoutePartNext);
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    for (NPMapInfo mapInfo:mMapManager.getNPMapInfoList()) {
                                        if (mapInfo.getFloorNumber() == floorItem.getFloorNumber()) {
                                            setMapInfo(mapInfo);
                                            break;
                                        }
                                    }
                                }
                                popupWindow.dismiss();
                            }
                        }
                    });
                    indoor_floor_count_layout.setVisibility(View.GONE);
                    indoor_floor_count_tv.setVisibility(View.GONE);
                    red_point_img.setVisibility(View.GONE);
                    popupWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                }
                // Tapping the result-count banner opens the picker that lists counts per floor.
                case R.id.indoor_floor_count_tv:
                    mMapManager.clearHighLight();
                    refreshFloorData();
                    break;
                // The positive callout button makes the last tap the route end, and the negative
                // one makes it the route start; both close the callout.
                case R.id.view_map_alter_btn_pos:
                    mMapManager.clearHighLight();
                    if (mMapManager.getNPMapInfoList() == null) {
                        return;
                    }
                    setEndPoint();
                    mMapManager.hideCallout();
                    break;
                // Opens the navigation search with the card's POI preset as the start.
                case R.id.tv_starting_point:
                    Intent startingPointIntent = new Intent(mActivity, NavigationSearchActivity.class);
                    startingPointIntent.putExtra("startPoiItem", poiItem);
                    startActivityForResult(startingPointIntent, IntentConstance.RETURN_NAVIGATION_RESULT_CODE);
                    break;
                // Opens the navigation search with the card's POI as the destination and the
                // current location as start when a fix exists.
                case R.id.tv_go_to_here:
                    Intent goToHereIntent = new Intent(mActivity, NavigationSearchActivity.class);
                    if (currentLocationPoint != null && -1 != locationFloorNumber) {
                        goToHereIntent.putExtra("curPoint", currentLocationPoint);
                        goToHereIntent.putExtra("curFloor", locationFloorNumber);
                    }
                    goToHereIntent.putExtra("mapPoiItem", poiItem);
                    startActivityForResult(goToHereIntent, IntentConstance.RETURN_NAVIGATION_RESULT_CODE);
                    break;
                case R.id.map_info_window:
                    // The card's body asks for the shop; a shop that comes back opens its details.
                    mPoiDetailsImpl.invokePoiDetails(poiItem, null);
                    break;
                case R.id.view_map_alter_btn_neg:
                    mMapManager.clearHighLight();
                    if (mMapManager.getNPMapInfoList() == null) {
                        return;
                    }
                    setStartPoint();
                    mMapManager.hideCallout();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Needs both a solved route and a location. It picks the route part nearest the user and shows
     * the hint nearest the user within that part, then zooms and switches the toolbar to the stop
     * button.
     */
    private void performRealTimeNavigation() {
        if (routeResult == null || currentLocationLocalPoint == null) {
            return;
        }
        mMapManager.clearHighLight();
        // A null location returns silently above; a known but failed location shows the Bluetooth
        // toast here.
        if (!isMyLocationValid) {
            Toaster.toast(R.string.indoor_map_open_bluetooth);
            return;
        }
        isRealTimeNavigation = true;
        mMapManager.setRouteRotationAngle(true);
        NPRoutePart nearestPart = routeResult.getNearestRoutePart(currentLocationLocalPoint);
        if (nearestPart != currentRoutePart) {
            currentRoutePart = nearestPart;
        }
        // The hint shown is chosen from the current part's hints only, so it stays on the user's
        // floor section.
        List<NPDirectionalHint> routeGuides = routeResult.getRouteDirectionalHint(currentRoutePart);
        if (routeGuides != null && routeGuides.size() > 0) {
            NPDirectionalHint hint = routeResult.getDirectionalHintForLocationFromHints(currentLocationLocalPoint, routeGuides);
            mMapManager.showRouteHint(hint,true);
            mMapManager.zoomToScale();
        }
        setToolbarLeftStopEnable();
    }


    public void animateMapViewToRegion(NPRouteResult routeResult, int floor, int offset) {
		if(routeResult!=null) {
			// Fits the view to the first route part on the given floor. Without a route or without
			// parts on that floor, the view is left as it is.
			List<NPRoutePart> parts = routeResult.getRoutePartsOnFloor(floor);
			if (parts != null && !parts.isEmpty()) {
				List<NPDirectionalHint> hints = routeResult.getRouteDirectionalHint(parts.get(0));
				// computeRegion reads hints.get(0), so the part must have at least one hint.
				NPLocalRegion r = computeRegion(hints, offset);
				// The region's corners become an Envelope passed to setExtent.
				Envelope e = new Envelope(r.getXmin(), r.getYmin(), r.getXmax(), r.getYmax());
				mMapView.setExtent(e, 0, true);
			}
		}
    }

    /**
     * Starts with a box of zero size at the first hint's start point, grows it to take in every
     * hint's start and end, then widens it through offset. Hints (0,0)->(10,0) and (10,0)->(10,20)
     * give x 0..10 and y 0..20 before the offset is applied.
     */
    private NPLocalRegion computeRegion(List<NPDirectionalHint> hints, int offset){
        NPLocalRegion region = new  NPLocalRegion();
        Point p = hints.get(0).getStartPoint();
        region.initialize(p.getX(), p.getY(), p.getX(), p.getY());
        int count = hints.size();
        for(int i = 0; i < count; i++){
            NPDirectionalHint h = hints.get(i);
            Point start = h.getStartPoint();
            Point end = h.getEndPoint();
            region.eat(start);
            region.eat(end);
        }
        region.offset(offset);
        return region;
    }

    /**
     * One Floor per map floor, the shown floor marked selected, names localized as in
     * initMapConfig, sorted by floor number. A zero floor count gives an empty list.
     */
    private List<Floor> getFloors() {
        List<Floor> floors = new ArrayList<Floor>();
        if (mMapManager.getFloorCount() != 0) {
            for (int i = 0; i < mMapManager.getFloorCount(); i++) {
                Floor floor = new Floor();
                if (mMapManager.getCurrentFloorNumber() == mMapManager.getFloorNumber(i)) {
                    floor.setSelected(true);
                } else {
                    floor.setSelected(false);
                }
                String floorName = "";
                if ("OUTDOOR".equals(mMapManager.getFloorName(i))) {
                    floorName = getString(R.string.indoor_map_floor_name_outdoor);
                } else if ("CAR PARK".equals(mMapManager.getFloorName(i))) {
                    floorName = getString(R.string.indoor_map_floor_name_carpark);
                } else {
                    floorName = mMapManager.getFloorName(i);
                }
                floor.setFloorName(floorName);
                floor.setFloorNumber(mMapManager.getFloorNumber(i));
                floors.add(floor);
            }
            Collections.sort(floors, new SortByIndex());
        }
        return floors;
    }

    /**
     * The route-style or plain location symbol is reapplied. currentLocationLocalPoint keeps the
     * last fix while currentLocationPoint and locationFloorNumber are reset.
     */
    public void didFailUpdateLocationDelegate() {
        isMyLocationValid = false;
        locationFloorNumber = -1;
        currentLocationPoint=null;
        setRouteLocationSymbol(isRouting);

    }

    /**
     * Order matters here: the location fields are updated first, because the follow, deviation and
     * beacon steps below all read them.
     */
    public void didUpdateLocationDelegate(NPLocalPoint lp) {
        isMyLocationValid = true;
        currentLocationLocalPoint = lp;
        currentLocationPoint = new Point(lp.getX(), lp.getY());
        locationFloorNumber = lp.getFloor();
        setRouteLocationSymbol(isRouting);
        // Outside live guidance the plain location dot is drawn; during it the position goes to
        // routeAdsorption further down.
        if (!isRealTimeNavigation || currentLocationLocalPoint == null) {
            mMapManager.showLocation(currentLocationLocalPoint);
        }
        // Following applies only without a route, or while a route is still being solved. A fix on
        // another floor switches floors with setFloor, which leaves the route UI alone, and
        // updates the subtitle.
        if(isFollowLoc &&(!isRouting||routeResult==null)) {
            mMapManager.clearHighLight();
            if (!isMyLocationValid) {
                Toaster.toast(R.string.indoor_map_open_bluetooth);
                return;
            }
            if (mMapManager.getNPMapInfoList() == null) {
                return;
            }
            if (currentLocationLocalPoint != null) {
                int floorOfLocation = currentLocationLocalPoint.getFloor();
                if (mMapManager.getCurrentFloorNumber() != floorOfLocation) {
                    NPMapInfo mapInfo = mMapManager.getNPMapInfo(floorOfLocation);
                    mMapManager.setFloor(mapInfo);
                    setSubTitleCurrentFloorName();
                }
            }
            ApplicationLoader.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    mMapManager.checkLabels();
                }
            },1000);
        }
        // During live guidance a position farther than 8 from the route clears it and requests a
        // new one from the current position to the saved endPoint, marked RESET_ROUTE so guidance
        // resumes after the solve.
        if (isRealTimeNavigation && currentLocationLocalPoint != null) {
            if (routeResult != null) {
                // Exceptions here are printed and dropped, so a failing route check does not stop
                // the beacon step below or later updates.
                try {
                    mMapManager.routeAdsorption(routeResult, currentLocationLocalPoint);
                    boolean isDeviating = routeResult.isDeviatingFromRoute(currentLocationLocalPoint, 8);
                    if (isDeviating) {
                        mMapManager.clearRouteLayer();
                        startPoint = mMapManager.setRouteStartPoint(currentLocationLocalPoint.getX(), currentLocationLocalPoint.getY(), currentLocationLocalPoint.getFloor());
                        mMapManager.setRouteEndPoint(endPoint);
                        routeRequest=RouteRequest.RESET_ROUTE;
                        requestRoute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The handler exists only after a floor has loaded; the message lets it check the beacon
        // route with the new location.
        if (null != beaconTriggerRealTimeNavigationHandler) {
            beaconTriggerRealTimeNavigationHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Not an Android broadcast: it shows the sale banner with the given title, content and image
     * id, then hides it 9000 ms later.
     */
    public void sendBroadcast(String fileID, String title, String content) {
        if (saleView != null) {
            saleView.setVisibility(View.VISIBLE);
            saleView.refeshUI(title, content, fileID);
        }
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (saleView != null) {
                    saleView.setVisibility(View.GONE);
                }
            }
        }, 9000);
    }

    /**
     * Device heading goes straight to the map manager, which rotates the map.
     */
    public void didUpdateDeviceHeadingDelegate(double degree) {
        mMapManager.processDeviceRotation(degree);
    }

    /**
     * The map manager is released only if map init created it. The receiver is unregistered, the
     * step timer cancelled, and every observer added in onAfterViewCreated is removed before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        if(mMapManager!=null){
            mMapManager.recycle();
            mMapManager.stopLocationManager();
        }
        if(mConnectivityChangedReceiver!=null){
            mConnectivityChangedReceiver.unregisterReceiver();
        }
        if(timer!=null){
            timer.cancel();
        }

        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.transferHint);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.navigateNotificationFromNavigationSearch);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.searchCategoryResultFormSearch);
        NotificationCenter.getInstance().removeObserver(this, NotificationCenter.searchPoiResultFormSearch);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish follows the default back handling, so the screen closes even if the base class
        // handles back another way.
        finish();
    }

    @Override
    public void onClickAtPoint(NPMapView mapView, Point mappoint) {
        // Taps are ignored before floor data exists and during live guidance, so a tap cannot
        // replace the card or move the steps while the user is being guided.
        if (mMapManager.getNPMapInfoList() == null) {
            return;
        }
        if (isRealTimeNavigation) {
            //Return at once while real time navigation
            return;
        }
        if (mappoint == null) {
            return;
        }

        currentPoint = mappoint;
        double x_point = currentPoint.getX();
        double y_point = currentPoint.getY();
        mMapManager.clearClickedMark();
        mMapManager.clearMark();
        // A facility near the tap wins; a room at the tap point is the fallback. The card and mark
        // use the POI's label point when its PoiItem is found, else the tap point itself.
        currentPoi = mMapManager.getFacilityPoiOnCurrentFloorWithNear(x_point, y_point);
        if (currentPoi == null) {
            currentPoi = mMapManager.getRoomPoiOnCurrentFloor(x_point, y_point);
        }
        if (currentPoi != null) {
            PoiItem item = mMapManager.getPoiItemByPoiId(currentPoi.getPoiID());
            Point point=null;
            if(item!=null){
                point = new Point(item.getLabel_x(), item.getLabel_y());
            }else{
                point=new Point(x_point, y_point);
            }
            // POIs of category "25003", with empty names, or named "<空>" after trimming get no
            // card, and an open card is closed.
            if(!currentPoi.getCategoryID().equals("25003")) {
                String name = currentPoi.getName();
                if(!TextUtils.isEmpty(name)) {
                    if(!name.trim().equals("<空>")) {
                        //高亮显示
                        mMapManager.addClickedMark(point,psMark);
                        mMapManager.highlightPoi(currentPoi);
                        showMapAlter(name, currentPoi.getPoiID(),point);
                    }else{
                        detailInfoWindow.dismiss();
                    }
                    mMapManager.addClickedMark(point, psMark);
                }else{
                    detailInfoWindow.dismiss();
                }
            }else{
                detailInfoWindow.dismiss();
            }
        }else{
            currentPoi=null;
            detailInfoWindow.dismiss();
        }
        Log.i(TAG, "Click: " + mappoint.getX() + ", " + mappoint.getY());
        // With a route on screen, a tap within 10 of it moves the pager to the step nearest the
        // tap, using the shown floor as the tap's floor.
        NPLocalPoint localPoint = new NPLocalPoint(mappoint.getX(),mappoint.getY(),mMapManager.getCurrentFloorNumber());
        if (routeResult != null) {
            boolean isDeviating = routeResult.isDeviatingFromRoute(localPoint, 10);
            if( !isDeviating) {
                NPDirectionalHint hint=mMapManager.getRouteDirectionalHintForLocation(routeResult,localPoint);
                if(hint!=null) {
                    int index = routeGuideAdapter.getCurrentStep(hint);
                    if (index >= 0) {
                        route_guid_viewpager.setCurrentItem(index);
                    }
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The new intent replaces the old one, so the beacon handler's START_FLAG check sees the
        // latest launch.
        setIntent(intent);
        String startFlag = getIntent().getStringExtra("START_FLAG");
        if ("EVENT".equals(startFlag)) {
            isRealTimeNavigationFromBeacon = true;
        }
    }

    @Override
    public void onFinishLoadingFloor(NPMapView mapView, NPMapInfo mapInfo) {
        // Posted to the UI thread because it changes toolbar views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSubTitleCurrentFloorName();
            }
        });
        // Centers on the user only when following, when the fix is valid, when no route is shown,
        // and when the fix is on the floor that just loaded.
        if(isFollowLoc && isMyLocationValid &&(!isRouting||routeResult==null)) {
            if (!isMyLocationValid) {
                return;
            }
            if (mMapManager.getNPMapInfoList() == null) {
                return;
            }
            if (currentLocationLocalPoint != null){
                int floorOfLocation = currentLocationLocalPoint.getFloor();
                if (mMapManager.getCurrentFloorNumber() == floorOfLocation) {
                    mMapManager.centerAt(currentLocationPoint, true);
                }
            }
        }
        // Built on the main looper, so handleMessage runs on the UI thread even though location
        // callbacks send the message.
        beaconTriggerRealTimeNavigationHandler = new Handler(mActivity.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Runs once per arming. The flag is cleared after the first message with a
                // location, even when no "studio" POI is found and no route is drawn.
                if (null != currentLocationLocalPoint && isRealTimeNavigationFromBeacon) {
                    String startFlag = getIntent().getStringExtra("START_FLAG");
                    if ("EVENT".equals(startFlag)) {
                        SQLiteUtility mapsDB = new SQLiteUtility();
                        PoiItem start = new PoiItem();
                        start.setLabel_x(currentLocationLocalPoint.getX());
                        start.setLabel_y(currentLocationLocalPoint.getY());
                        start.setFloor_index(currentLocationLocalPoint.getFloor());
                        inputStart = getString(R.string.navigation_search_my_position);
                        PoiItem end = null;
                        // The destination is the first POI the map database returns for "studio";
                        // the start is the current fix with its floor.
                        List<PoiItem> poiItems = mapsDB.getPoiDataByPoiItem("studio");
                        if (!ObjectUtils.isEmpty(poiItems)) {
                            end = poiItems.get(0);
                            inputEnd = end.getNameByLanguage();
                        }
                        if (null != start && null != end) {
                            showPollyLine(start, end);
                        }
                    }
                    isRealTimeNavigationFromBeacon = false;
                }
            }
        };
        // Pending search matches are drawn once the target floor has loaded, with the route
        // redrawn first when one exists.
        if (items.size() != 0) {
            if(isRouting){
                mapView.showRouteResultOnCurrentFloor();
            }
            highlightView();
            mark_layer_popview.setVisibility(View.GONE);
            mapView.checkLabels();
        }

    }

    /**
     * Maps each search match to a POI on the shown floor and marks every match. Layer "1" means
     * room, "2" means asset, and any other value, including one that does not parse, means
     * facility.
     */
    private void highlightView() {
        mMapManager.clearHighLight();
        ArrayList<NPPoi> pois = new ArrayList<>();
        ArrayList<NPPoi> markPois = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            PoiItem item = items.get(i);
            NPPoi.POI_LAYER layer = NPPoi.POI_LAYER.POI_FACILITY;
            if (item != null) {
                int lay = 0;
                try {
                    lay = Integer.parseInt(item.getLayer());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                switch (lay) {
                    case 1:
                        layer = NPPoi.POI_LAYER.POI_ROOM;
                        break;
                    case 2:
                        layer = NPPoi.POI_LAYER.POI_ASSET;
                        break;
                }
                NPPoi poi = mMapView.getPoiOnCurrentFloorWithPoiID(item.getPoi_id(), layer);
                if (poi != null && !TextUtils.isEmpty(poi.getName())) {
                    pois.add(poi);
                }
                if (poi != null) {
                    markPois.add(poi);
                }
                mMapManager.addMark(item,psMark);
            }
        }
        // Only named POIs are highlighted. With exactly one POI found, the map centers on the
        // first match and the card shows the search pick.
        if (markPois.size() >= 1) {
            try {
                mMapView.highlightPois(pois);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(markPois.size()==1){
                Point point=new Point(items.get(0).getLabel_x(),items.get(0).getLabel_y());
                mMapView.centerAt(point,true);
                PoiSearchUtility searchUtility =new PoiSearchUtility();
                searchUtility.getShopByPoiId(searchResultPoiItem.getPoi_id());
                showDetailInfoWindow(searchResultPoiItem);
            }
        }

        // Emptying the list keeps later floor loads from marking the same results again.
        items.clear();
    }

    /**
     * Runs one second after a floor switch. With a route part on the shown floor it syncs the
     * pager and arrows, draws the route and fits it with 50 dp of padding. With a route part on
     * another floor it only shows the whole floor; without a route part it shows the whole floor
     * and 1.5 s later the category marks.
     */
    private void centerMap(){
        setSubTitleCurrentFloorName();
        if (isRouting) {
            // Route rotation is left on only during live guidance.
            if(!isRealTimeNavigation)mMapManager.setRouteRotationAngle(false);
            if (currentRoutePart != null) {
                if(currentRoutePart.getMapInfo().getFloorNumber()==mMapManager.getCurrentFloorNumber()){
                    int currentRouteLine=0;
                    int currentFloorNumber=mMapManager.getCurrentFloorNumber();
                    List<RouteGuideAdapter.PollyLine> pollyLines=routeGuideAdapter.getData();
                    // The pager moves to the first step on the shown floor, or to step 0 when no
                    // step matches.
                    for(int i=0;i<pollyLines.size();i++){
                        RouteGuideAdapter.PollyLine pollyLine=pollyLines.get(i);
                        if(pollyLine.getFloorIndex()==currentFloorNumber){
                            currentRouteLine=i;
                            break;
                        }
                    }
                    route_guid_viewpager.setCurrentItem(currentRouteLine);
                }else{
                    mMapManager.displayWholeCurrentFloorMap();
                    return;
                }

                List<NPDirectionalHint> hintList = null;
                if(currentRoutePart.getMapInfo().getFloorNumber() == mMapManager.getCurrentFloorNumber()){
                    NPRoutePart next = currentRoutePart.getNextPart();
                    NPRoutePart pre = currentRoutePart.getPreviousPart();
                    // End arrow, at the part's last point: down if the next part's floor is lower
                    // in floorNumHashMap, up if higher, cleared if the order is equal. From floor
                    // 3 (order 4) to floor 1 (order 2), the arrow points down.
                    if(next!= null){
                        int next_floor = next.getMapInfo().getFloorNumber();
                        if(floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) > floorNumHashMap.get(next_floor)){
                            mMapManager.setRouteEndSwitchSymbol(R.drawable.icon_route_switch_down_floor,37,37, 0 ,0);
                            mMapManager.showRouteEndSwitchSymbolOnCurrentFloor(currentRoutePart.getLastPoint());
                        } else if(floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) < floorNumHashMap.get(next_floor)){
                            mMapManager.setRouteEndSwitchSymbol(R.drawable.icon_route_switch_up_floor,37,37, 0 ,0);
                            mMapManager.showRouteEndSwitchSymbolOnCurrentFloor(currentRoutePart.getLastPoint());
                        } else {
                            mMapManager.clearRouteEndSwitchMakerLayer();
                        }
                    } else {
                        mMapManager.clearRouteStartSwitchMakerLayer();
                    }

                    // The start arrow works the other way round from the end arrow: arriving at
                    // floor 2 (order 3) from floor -1 (order 1) shows the up icon at the part's
                    // first point.
                    if(pre != null){
                        int pre_floor = pre.getMapInfo().getFloorNumber();
                        if(floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) > floorNumHashMap.get(pre_floor)){
                            mMapManager.setRouteStartSwitchSymbol(R.drawable.icon_route_switch_up_floor,37,37, 0 ,0);
                            mMapManager.showRouteStartSwitchSymbolOnCurrentFloor(currentRoutePart.getFirstPoint());
                        } else if(floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) < floorNumHashMap.get(pre_floor)){
                            mMapManager.setRouteStartSwitchSymbol(R.drawable.icon_route_switch_down_floor,37,37,0,0);
                            mMapManager.showRouteStartSwitchSymbolOnCurrentFloor(currentRoutePart.getFirstPoint());
                        } else {
                            mMapManager.clearRouteStartMakerLayer();
                        }
                    } else {
                        mMapManager.clearRouteStartSwitchMakerLayer();
                    }
                }
                // The route is drawn for any route part, but the arrow updates above happen only
                // when the current part lies on the shown floor.
                mMapManager.showRouteResultOnCurrentFloor();
                hintList=mMapManager.getRouteDirectionalHints(routeResult,mMapManager.getCurrentFloorNumber());
                if(hintList!=null&& hintList.size()>0){
                    mMapManager.showRouteHint(hintList.get(0),true);
                }
                mMapManager.centerMapAtRegion(hintList,DensityUtils.dp2px(50));
                return;
            }
        }
        mMapManager.displayWholeCurrentFloorMap();
        //show communal facility
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                markCurrentFloorCommunalFacility();
            }
        }, 1500);
    }

    @Override
    public void onPoiSelected(NPMapView mapView, List<NPPoi> pois) {
        // Any POI selection stops location following; the POIs are only logged.
        isFollowLoc = false;
        Log.i(TAG, "onPoiSelected: ");
        for (NPPoi poi: pois) {
            Log.i(TAG,poi + "\n");
        }
    }

    @Override
    public void mapViewDidZoomed(NPMapView mapView) {
        // Zooming redraws the route on the shown floor and hides the result-count banner.
        if (isRouting) {
            mapView.showRouteResultOnCurrentFloor();
        }
        indoor_floor_count_tv.setVisibility(View.GONE);
        red_point_img.setVisibility(View.GONE);
        indoor_floor_count_layout.setVisibility(View.GONE);
    }

    /**
     * Places the start at the last tap and shows its marker. While routing, the manager is asked
     * directly for a new route, so routeResult and isRouting stay as they were until the solve
     * callback.
     */
    private void setStartPoint() {
        if (currentPoint != null) {
            startPoint = mMapManager.setRouteStartPoint(currentPoint.getX(),currentPoint.getY());
            mMapManager.showRouteStartSymbol(
                    new Point(currentPoint.getX(), currentPoint.getY()));
            if(isRouting) mMapManager.requestRoute(startPoint, endPoint);
        }
    }

    /**
     * Needs a start point first; without one, only a toast is shown and nothing else changes.
     */
    private void setEndPoint() {
        if (currentPoint == null) {
            return;
        }
        if (startPoint == null) {
            Toast.makeText(getBaseContext(), R.string.indoor_map_navigation_set_start_point, Toast.LENGTH_LONG).show();
        } else {
            endPoint = mMapManager.setRouteEndPoint(currentPoint.getX(),currentPoint.getY());
            mMapManager.showRouteEndSymbol(
                    new Point(currentPoint.getX(), currentPoint.getY()));
            requestRoute();
        }
    }

    /**
     * Routes between two POIs by their label points and floors. The old route drawing is cleared
     * first so only the new route shows once solved.
     */
    private void showPollyLine(PoiItem start, PoiItem end) {
        if (start == null) {
            Toast.makeText(getBaseContext(), R.string.indoor_map_navigation_set_start_point, Toast.LENGTH_LONG).show();
        } else if (end == null) {
            Toast.makeText(getBaseContext(), R.string.indoor_map_navigation_set_end_point, Toast.LENGTH_LONG).show();
        } else {
            mMapManager.clearRouteLayer();
            startPoint = mMapManager.setRouteStartPoint(start.getLabel_x(),start.getLabel_y(),start.getFloor_index());
            endPoint = mMapManager.setRouteEndPoint(end.getLabel_x(),end.getLabel_y(),end.getFloor_index());
            requestRoute();
        }
    }

    /**
     * The request uses the start and end points already handed to the map manager. The answer
     * arrives through onSolveRouteWithResult or one of the two failure callbacks.
     */
    private void requestRoute() {
        // Both points are needed. Points with equal x, y and floor are rejected.
        if (startPoint == null || endPoint == null) {
            Toast.makeText(getBaseContext(),
                    R.string.indoor_map_navigation_need_two_point,
                    Toast.LENGTH_LONG).show();
        } else if(startPoint.getX()==endPoint.getX()&&startPoint.getY()==endPoint.getY()&&startPoint.getFloor()==endPoint.getFloor()){
            Toast.makeText(getBaseContext(),R.string.indoor_map_navigation_same_point, Toast.LENGTH_LONG).show();
        }else {
            // Clearing the old result first means any code that checks routeResult treats the
            // previous route as gone while the new one is solved.
            routeResult = null;
            isRouting = true;
            setRouteLocationSymbol(isRouting);
            mMapManager.requestRoute();
        }
    }

    @Override
    public void onFailRetrieveDefaultRouteTaskParametersWithError(NPRouteManager manager, Exception error) {
        // The failure path runs on the UI thread: toast, then reset, then the floor selector and
        // the default title come back.
        ApplicationLoader.runOnUIThread(new Runnable() {
            public void run() {
                Toaster.toast(R.string.indoor_map_toast_navigation_failed);
                reset();
                floorSelectView.setVisibility(View.VISIBLE);
                mToolbar.setLeftTextViewIsViable(false);
                hideMarqueeTitleView();
            }
        });
    }

    @Override
    public void onFailSolveRouteWithError(NPRouteManager manager, Exception error) {
        ApplicationLoader.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mActivity,R.string.indoor_map_toast_navigation_failed,Toast.LENGTH_SHORT).show();
                reset();
                floorSelectView.setVisibility(View.VISIBLE);
                mToolbar.setLeftTextViewIsViable(false);
                hideMarqueeTitleView();
            }
        });
    }

    @Override
    public void onRetrieveDefaultRouteTaskParameters(NPRouteManager manager) {
    }

    /**
     * When the start floor is shown, the start marker moves to the route's first point, so
     * routeResult must be set by then; on other floors the start marker layer is cleared.
     */
    private void refreshStartPoint() {
        if (startPoint != null) {
            if (startPoint.getFloor() == mMapManager.getCurrentFloorNumber()) {
                Point point = routeResult.getAllRoutePartArray().get(0).getFirstPoint();
                startPoint.setX(point.getX());
                startPoint.setY(point.getY());
                mMapManager.setRouteStartPoint(startPoint);
                mMapManager.showRouteStartSymbol(new Point(point.getX(), point.getY()));
            } else {
                mMapManager.clearRouteStartMakerLayer();
            }
        }
    }

    private void refreshEndPoint() {
        // endPoint must be non-null here; when its floor is shown, its marker is redrawn, and
        // otherwise the end marker layer is cleared.
        if (endPoint.getFloor() == mMapManager.getCurrentFloorNumber()) {
            mMapManager.setRouteEndPoint(endPoint);
            mMapManager.showRouteEndSymbol(new Point(endPoint.getX(), endPoint.getY()));
        } else {
            mMapManager.clearRuoteEndMakerLayer();
        }
    }

    @Override
    public void onSolveRouteWithResult(NPRouteManager manager, NPRouteResult rs) {
        // The result is stored before the marker refresh, because refreshStartPoint reads the
        // route's first point.
        routeResult = rs;
        mMapManager.setRouteResult(rs);
        refreshStartPoint();
        refreshEndPoint();
        showMarqueeTitleView();
        // The route opens on the start floor: a deviation re-route uses resetRoute, which keeps
        // live-guidance controls; any other solve uses setMapInfo, which shows the full route UI.
        startFloorNum = startPoint.getFloor();
        if(routeRequest==RouteRequest.RESET_ROUTE){
            resetRoute(mMapManager.getNPMapInfo(startFloorNum));
        }else {
            setMapInfo(mMapManager.getNPMapInfo(startFloorNum));
        }
        setRouteLocationSymbol(isRouting);
        // After a deviation re-route, guidance resumes from the part nearest the user, as
        // performRealTimeNavigation does. routeRequest returns to 0 on every path through this
        // block.
        if(routeRequest==RouteRequest.RESET_ROUTE){
            if (routeResult != null && currentLocationLocalPoint != null) {
                mMapManager.clearHighLight();
                if (!isMyLocationValid) {
                    Toaster.toast(R.string.indoor_map_open_bluetooth);
                    routeRequest=0;
                    return;
                }
                mMapManager.setRouteRotationAngle(true);
                NPRoutePart nearestPart = routeResult.getNearestRoutePart(currentLocationLocalPoint);
                if (nearestPart != currentRoutePart) {
                    currentRoutePart = nearestPart;
                }
                List<NPDirectionalHint> routeGuides = routeResult.getRouteDirectionalHint(currentRoutePart);
                if (routeGuides != null && routeGuides.size() > 0) {
                    NPDirectionalHint hint = routeResult.getDirectionalHintForLocationFromHints(currentLocationLocalPoint, routeGuides);
                    mMapManager.showRouteHint(hint,true);
                    mMapManager.zoomToScale();
                }
            }
            routeRequest=0;
        }
    }


    private void hideMarqueeTitleView() {
        mToolbar.getMarqueeView().setVisibility(View.GONE);
        mToolbar.setTitleIsViable(true);
        // Gives the subtitle back to the floor name now that the route title is gone.
        isShowFloorName = true;
        setSubTitleCurrentFloorName();
    }

    /**
     * Shows "from start to end" as a marquee title and distance plus walking time as the subtitle.
     */
    private void showMarqueeTitleView() {
        Spanny spanny = new Spanny();
        String from = getResources().getString(R.string.indoor_map_title_navigation_from);
        String to = getResources().getString(R.string.indoor_map_title_navigation_to);
        spanny.append(from, new ForegroundColorSpan(Color.BLACK));
        spanny.append(" ");
        spanny.append(inputStart, new ForegroundColorSpan(Color.BLACK));
        spanny.append(" ");
        spanny.append(to, new ForegroundColorSpan(Color.BLACK));
        spanny.append(" ");
        spanny.append(inputEnd, new ForegroundColorSpan(Color.BLACK));
        mToolbar.setTitleIsViable(false);
        TextView marqueeView = mToolbar.getMarqueeView();
        marqueeView.setVisibility(View.VISIBLE);
        marqueeView.setText(spanny);
        int distance = (int) routeResult.getTotalDistance();
        // Minutes at 1.1 units per second, rounded up. A distance of 330 gives 330 / 1.1 = 300,
        // then 300 / 60 = 5 mins; 340 gives 309.09 / 60 = 5.15, rounded up to 6 mins.
        int time = (int) Math.ceil(distance / 1.1 / 60);
        mToolbar.setSubTitleIsViable(true);
        String subt = distance + getString(R.string.indoor_map_title_m) + time + getString(R.string.indoor_map_title_mins);
        mToolbar.setSubTitle(subt);
        isShowFloorName = false;
    }

    /**
     * Part after the one set by setMapInfoAndRoutePart. The floor pickers use it to continue the
     * route on the next floor, and reset clears it.
     */
    private NPRoutePart nPRoutePartNext;

    /**
     * Switches floor with npPart as the current part instead of the first part on that floor, then
     * rebuilds the step pager and markers; centerMap follows one second later.
     */
    private void setMapInfoAndRoutePart(final NPMapInfo mapInfo, NPRoutePart npPart) {
        mark_layer_popview.setVisibility(View.GONE);
        route_guid_viewpager.setVisibility(View.GONE);
        lastStepIv.setVisibility(View.GONE);
        nextStepIv.setVisibility(View.GONE);
        realTimeNavigationTv.setVisibility(View.GONE);
        navigationIv.setVisibility(View.VISIBLE);

        mMapManager.setFloor(mapInfo);
        mMapManager.clearRouteLayer();
        mMapManager.clearMark();
        mMapManager.clearClickedMark();
        mMapManager.clearRouteStartSwitchMakerLayer();
        mMapManager.clearRouteEndSwitchMakerLayer();

        if (isRouting) {
            currentRoutePart = npPart;
            // The following part is remembered, so the next floor pick can continue along the
            // route.
            nPRoutePartNext = currentRoutePart.getNextPart();
            if (!route_guid_viewpager.isShown()) {
                route_guid_viewpager.setVisibility(View.VISIBLE);
                lastStepIv.setVisibility(View.VISIBLE);
                nextStepIv.setVisibility(View.VISIBLE);
                realTimeNavigationTv.setVisibility(View.VISIBLE);
                navigationIv.setVisibility(View.GONE);
                setToolbarLeftCancelEnable();
            }
            // A new adapter is built from routeResult on every switch, so the pager always
            // reflects the latest solve.
            routeGuideAdapter = new RouteGuideAdapter(IndoorMapActivity.this);
            route_guid_viewpager.setAdapter(routeGuideAdapter);
            routeGuideAdapter.setData(routeResult);
            if (route_guid_viewpager.getCurrentItem() == 0) {
                lastStepIv.setVisibility(View.GONE);
            } else {
                lastStepIv.setVisibility(View.VISIBLE);
            }
            int endItemPositon = route_guid_viewpager.getAdapter().getCount() - 1;
            if (route_guid_viewpager.getCurrentItem() == endItemPositon) {
                nextStepIv.setVisibility(View.GONE);
            } else {
                nextStepIv.setVisibility(View.VISIBLE);
            }
            refreshStartPoint();
            refreshEndPoint();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                centerMap();
            }
        }, 1000);
    }

    private void resetRoute(final NPMapInfo mapInfo){
        // Floor switch used after a deviation re-route. Unlike setMapInfo it keeps marks and
        // leaves the toolbar and live-guidance controls as they are.
        mMapManager.setFloor(mapInfo);
        mMapManager.clearRouteLayer();
        mMapManager.clearRouteStartSwitchMakerLayer();
        mMapManager.clearRouteEndSwitchMakerLayer();
        routeGuideAdapter = new RouteGuideAdapter(IndoorMapActivity.this);
        route_guid_viewpager.setAdapter(routeGuideAdapter);
        routeGuideAdapter.setData(routeResult);
        if (route_guid_viewpager.getCurrentItem() == 0) {
            lastStepIv.setVisibility(View.GONE);
        } else {
            lastStepIv.setVisibility(View.VISIBLE);
        }
        int endItemPositon = route_guid_viewpager.getAdapter().getCount() - 1;
        if (route_guid_viewpager.getCurrentItem() == endItemPositon) {
            nextStepIv.setVisibility(View.GONE);
        } else {
            nextStepIv.setVisibility(View.VISIBLE);
        }

        List<NPRoutePart> routePartArray = null;
        // A null routePartArray hides the pager; otherwise the first route part on the shown floor
        // becomes the current part.
        if (routeResult != null && mMapManager.getNPMapInfoList() != null) {
            routePartArray = routeResult.getRoutePartsOnFloor(mMapManager.getCurrentFloorNumber());
        }
        if (routePartArray != null) {
            route_guid_viewpager.setVisibility(View.VISIBLE);
            lastStepIv.setVisibility(View.VISIBLE);
            nextStepIv.setVisibility(View.VISIBLE);
            if (route_guid_viewpager.getCurrentItem() == 0) {
                lastStepIv.setVisibility(View.GONE);
            } else {
                lastStepIv.setVisibility(View.VISIBLE);
            }
            currentRoutePart = routePartArray.get(0);
        } else {
            route_guid_viewpager.setVisibility(View.GONE);
            lastStepIv.setVisibility(View.GONE);
            nextStepIv.setVisibility(View.GONE);
        }
        // One second later the pager moves to the shown floor's first step, the up and down arrows
        // are updated, and the route is drawn and fitted with 50 dp of padding. currentRoutePart
        // must be set by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int currentRouteLine=0;
                int currentFloorNumber=mMapManager.getCurrentFloorNumber();
                List<RouteGuideAdapter.PollyLine> pollyLines=routeGuideAdapter.getData();
                for(int i=0;i<pollyLines.size();i++){
                    RouteGuideAdapter.PollyLine pollyLine=pollyLines.get(i);
                    if(pollyLine.getFloorIndex()==currentFloorNumber){
                        currentRouteLine=i;
                        break;
                    }
                }
                route_guid_viewpager.setCurrentItem(currentRouteLine);
                if (currentRoutePart.getMapInfo().getFloorNumber() == mMapManager.getCurrentFloorNumber()) {
                    NPRoutePart next = currentRoutePart.getNextPart();
                    NPRoutePart pre = currentRoutePart.getPreviousPart();
                    if (next != null) {
                        int next_floor = next.getMapInfo().getFloorNumber();
                        if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) > floorNumHashMap.get(next_floor)) {
                            mMapManager.setRouteEndSwitchSymbol(R.drawable.icon_route_switch_down_floor, 37, 37, 0, 0);
                            mMapManager.showRouteEndSwitchSymbolOnCurrentFloor(currentRoutePart.getLastPoint());
                        } else if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) < floorNumHashMap.get(next_floor)) {
                            mMapManager.setRouteEndSwitchSymbol(R.drawable.icon_route_switch_up_floor, 37, 37, 0, 0);
                            mMapManager.showRouteEndSwitchSymbolOnCurrentFloor(currentRoutePart.getLastPoint());
                        } else {
                            mMapManager.clearRouteEndSwitchMakerLayer();
                        }
                    } else {
                        mMapManager.clearRouteStartSwitchMakerLayer();
                    }
                    if (pre != null) {
                        int pre_floor = pre.getMapInfo().getFloorNumber();
                        if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) > floorNumHashMap.get(pre_floor)) {
                            mMapManager.setRouteStartSwitchSymbol(R.drawable.icon_route_switch_up_floor, 37, 37, 0, 0);
                            mMapManager.showRouteStartSwitchSymbolOnCurrentFloor(currentRoutePart.getFirstPoint());
                        } else if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) < floorNumHashMap.get(pre_floor)) {
                            mMapManager.setRouteStartSwitchSymbol(R.drawable.icon_route_switch_down_floor, 37, 37, 0, 0);
                            mMapManager.showRouteStartSwitchSymbolOnCurrentFloor(currentRoutePart.getFirstPoint());
                        } else {
                            mMapManager.clearRouteStartMakerLayer();
                        }
                    } else {
                        mMapManager.clearRouteStartSwitchMakerLayer();
                    }
                }
                mMapManager.showRouteResultOnCurrentFloor();
                List<NPDirectionalHint> hintList = mMapManager.getRouteDirectionalHints(routeResult, mMapManager.getCurrentFloorNumber());
                if (hintList != null && hintList.size() > 0) {
                    mMapManager.showRouteHint(hintList.get(0), true);
                }
                mMapManager.centerMapAtRegion(hintList, DensityUtils.dp2px(50));
            }},1000);
    }

    private void setMapInfo(final NPMapInfo mapInfo) {
        // Main floor switch. Every route control is hidden first, then shown again only while
        // routing, so a switch without a route leaves a clean map.
        route_guid_viewpager.setVisibility(View.GONE);
        realTimeNavigationTv.setVisibility(View.GONE);
        navigationIv.setVisibility(View.VISIBLE);
        lastStepIv.setVisibility(View.GONE);
        nextStepIv.setVisibility(View.GONE);

        mark_layer_popview.setVisibility(View.GONE);
        // Route drawing and marks are cleared; refreshStartPoint, refreshEndPoint and centerMap
        // redraw what belongs on the new floor.
        mMapManager.setFloor(mapInfo);
        mMapManager.clearRouteLayer();
        mMapManager.clearMark();
        mMapManager.clearClickedMark();
        mMapManager.clearRouteStartSwitchMakerLayer();
        mMapManager.clearRouteEndSwitchMakerLayer();
        // While routing, the toolbar's left button becomes cancel, and the pager is rebuilt from
        // routeResult with its arrows matched to the current page.
        if (isRouting) {
            route_guid_viewpager.setVisibility(View.VISIBLE);
            lastStepIv.setVisibility(View.VISIBLE);
            nextStepIv.setVisibility(View.VISIBLE);
            realTimeNavigationTv.setVisibility(View.VISIBLE);
            navigationIv.setVisibility(View.GONE);
            setToolbarLeftCancelEnable();

            routeGuideAdapter = new RouteGuideAdapter(IndoorMapActivity.this);
            route_guid_viewpager.setAdapter(routeGuideAdapter);
            routeGuideAdapter.setData(routeResult);
            if (route_guid_viewpager.getCurrentItem() == 0) {
                lastStepIv.setVisibility(View.GONE);
            } else {
                lastStepIv.setVisibility(View.VISIBLE);
            }
            int endItemPositon = route_guid_viewpager.getAdapter().getCount() - 1;
            if (route_guid_viewpager.getCurrentItem() == endItemPositon) {
                nextStepIv.setVisibility(View.GONE);
            } else {
                nextStepIv.setVisibility(View.VISIBLE);
            }
            List<NPRoutePart> routePartArray = null;
            if (routeResult != null && mMapManager.getNPMapInfoList() != null) {
                routePartArray = routeResult.getRoutePartsOnFloor(mMapManager.getCurrentFloorNumber());
            }
            if (routePartArray != null) {
                route_guid_viewpager.setVisibility(View.VISIBLE);
                lastStepIv.setVisibility(View.VISIBLE);
                nextStepIv.setVisibility(View.VISIBLE);
                if (route_guid_viewpager.getCurrentItem() == 0) {
                    lastStepIv.setVisibility(View.GONE);
                } else {
                    lastStepIv.setVisibility(View.VISIBLE);
                }
                // The first route part on the new floor becomes current, which centerMap then uses
                // for arrows and fitting.
                currentRoutePart = routePartArray.get(0);
                currentRoutePart.getFirstPoint();
            } else {
                route_guid_viewpager.setVisibility(View.GONE);
                lastStepIv.setVisibility(View.GONE);
                nextStepIv.setVisibility(View.GONE);
            }
            refreshStartPoint();
            refreshEndPoint();
        }
        // Centering waits one second, after the floor change has started.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                centerMap();
            }
        }, 1000);

    }

    private void initSymbols() {
        setRouteLocationSymbol(isRouting);
        // Search and tap marks share this marker symbol.
        psMark = mMapManager.generateNPPictureMarkerSymbol(R.drawable.indoor_search_mark1, 21, 25, 1, 2 * 8);
        int language = ((BaseApplication) getApplication()).getLanguageSettingPref();
        // Language preference 0 uses the start and end images for English; any other value uses
        // the _chs variants.
        if (language == 0) {
            mMapManager.setRouteStartSymbol(R.drawable.start, 34, 43, 0, 22);
            mMapManager.setRouteEndSymbol(R.drawable.end, 34, 43, 0, 22);
        }else {
            mMapManager.setRouteStartSymbol(R.drawable.start_chs, 34, 43, 0, 22);
            mMapManager.setRouteEndSymbol(R.drawable.end_chs, 34, 43, 0, 22);
        }
    }

    /**
     * RESET_ROUTE marks a re-route after deviation; a routeRequest of 0 means an ordinary request.
     */
    interface RouteRequest {
        int RESET_ROUTE=2;
    }
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // During live guidance a manual page change pauses route rotation for ten seconds; each
        // change replaces the timer, so only the last change counts.
        if (isRealTimeNavigation && realTimeNavigationTimer != null && realTimeNavigationTimerTask != null) {
            mMapManager.setRouteRotationAngle(false);
            realTimeNavigationTimer.cancel();
            realTimeNavigationTimer = new Timer();
            realTimeNavigationTimerTask = new TimerTask() {
                @Override
                public void run() {
                    mMapManager.setRouteRotationAngle(true);
                }
            };
            realTimeNavigationTimer.schedule(realTimeNavigationTimerTask, 10 * 1000);
        }

        RouteGuideAdapter.PollyLine pollyLine = routeGuideAdapter.getData(position);
        // A step on another floor switches floors with setFloor, not setMapInfo, so the current
        // adapter and page stay. Its part becomes current, and the arrows, route, markers and
        // subtitle are redrawn.
        if (mMapManager.getCurrentFloorNumber()!= pollyLine.getFloorIndex()) {
            NPDirectionalHint npDirectionalHint = pollyLine.getDirectionalHint();
            if(npDirectionalHint!=null) {
                NPRoutePart routePart = npDirectionalHint.getRoutePart();
                if(routePart!=null){
                    final NPMapInfo mapInfo = routePart.getMapInfo();
                    if (routePart.getMapInfo() != null) {
                        cancelDetailInfoWindow();
                        mMapManager.clearClickedMark();
                        isRouting=true;

                        mMapManager.clearRouteStartSwitchMakerLayer();
                        mMapManager.clearRouteEndSwitchMakerLayer();
                        // Switch markers are cleared before the floor changes, so the old floor's
                        // arrows are not left on the new one.
                        mMapManager.setFloor(mapInfo);
                        currentRoutePart = routePart;
                        if (currentRoutePart.getMapInfo().getFloorNumber() == mMapManager.getCurrentFloorNumber()) {
                            mMapManager.clearRouteStartSwitchMakerLayer();
                            mMapManager.clearRouteEndSwitchMakerLayer();
                            NPRoutePart next = currentRoutePart.getNextPart();
                            NPRoutePart pre = currentRoutePart.getPreviousPart();
                            if (next != null) {
                                int nextFloor = next.getMapInfo().getFloorNumber();
                                if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) > floorNumHashMap.get(nextFloor)) {
                                    mMapManager.setRouteEndSwitchSymbol(R.drawable.icon_route_switch_down_floor, 37, 37, 0, 0);
                                    mMapManager.showRouteEndSwitchSymbolOnCurrentFloor(currentRoutePart.getLastPoint());
                                } else if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) < floorNumHashMap.get(nextFloor)) {
                                    mMapManager.setRouteEndSwitchSymbol(R.drawable.icon_route_switch_up_floor, 37, 37, 0, 0);
                                    mMapManager.showRouteEndSwitchSymbolOnCurrentFloor(currentRoutePart.getLastPoint());
                                } else {
                                    mMapManager.clearRouteEndSwitchMakerLayer();
                                }
                            } else {
                                mMapManager.clearRouteStartSwitchMakerLayer();
                            }

                            if (pre != null) {
                                int preFloor = pre.getMapInfo().getFloorNumber();
                                if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) > floorNumHashMap.get(preFloor)) {
                                    mMapManager.setRouteStartSwitchSymbol(R.drawable.icon_route_switch_up_floor, 37, 37, 0, 0);
                                    mMapManager.showRouteStartSwitchSymbolOnCurrentFloor(currentRoutePart.getFirstPoint());
                                } else if (floorNumHashMap.get(mMapManager.getCurrentFloorNumber()) < floorNumHashMap.get(preFloor)) {
                                    mMapManager.setRouteStartSwitchSymbol(R.drawable.icon_route_switch_down_floor, 37, 37, 0, 0);
                                    mMapManager.showRouteStartSwitchSymbolOnCurrentFloor(currentRoutePart.getFirstPoint());
                                } else {
                                    mMapManager.clearRouteStartSwitchMakerLayer();
                                }
                            } else {
                                mMapManager.clearRouteStartSwitchMakerLayer();
                            }

                        }
                        mMapManager.showRouteResultOnCurrentFloor();
                        refreshStartPoint();
                        refreshEndPoint();
                        setSubTitleCurrentFloorName();
                    }
                }
            }
        }
        // The step's hint is shown even when no floor change happened.
        NPDirectionalHint hint=pollyLine.getDirectionalHint();
        if(hint!=null) {
            mMapManager.showRouteHint(hint,true);
        }

        route_guid_viewpager.setVisibility(View.VISIBLE);
        if (routeGuideAdapter.hasLast(position)) {
            lastStepIv.setVisibility(View.VISIBLE);
        } else {
            lastStepIv.setVisibility(View.GONE);
        }
        if (routeGuideAdapter.hasNext(position)) {
            nextStepIv.setVisibility(View.VISIBLE);
        } else {
            nextStepIv.setVisibility(View.GONE);
        }
        // A step with an empty message is handed to the adapter as its last polyline.
        if (ObjectUtils.isEmpty(pollyLine.getMsg())) {
            routeGuideAdapter.setLastPollyLine(pollyLine);
        }
    }

    class SortByIndex implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            Floor s1 = (Floor) o1;
            Floor s2 = (Floor) o2;
            // Orders floors by floor number, lowest first.
            return s1.getFloorNumber() > s2.getFloorNumber() ? 1 : -1;
        }

    }

    private void cancelDetailInfoWindow() {
        if (detailInfoWindow != null) {
            detailInfoWindow.dismiss();
        }
    }

    private static final int ACTIVITY_REQUEST = 1815;
    private static final int POI_DETAILS_QEQUEST_CODE=1816;//详情请求码
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        // Only results from the POI details screen act here; the branches for search and
        // navigation results are left empty.
        if (requestCode == ACTIVITY_REQUEST) {//去搜索界面
            if (resultCode == IntentConstance.SEARCH_RESULT_CODE_FOR_CATEGORY) {
            } else if (resultCode == IntentConstance.SEARCH_RESULT_CODE_FOR_POIDATA) {
            }
        } else if (resultCode == RESULT_OK && requestCode == IntentConstance.RETURN_NAVIGATION_RESULT_CODE) {//去导航界面
        }else if(resultCode==RESULT_CODE_CLEAR&&requestCode== POI_DETAILS_QEQUEST_CODE){//清除标注信息
            mMapManager.clearClickedMark();//清除点击Mark
            mMapManager.clearMark();//清除Mark
            mMapManager.clearHighLight();//清除高亮显示
            detailInfoWindow.dismiss();//隐藏信息条
        }else if(resultCode==RESULT_CODE_CENTER&&requestCode==POI_DETAILS_QEQUEST_CODE){
            // RESULT_CODE_CENTER expects the returned intent to carry a "poiItem" extra, and the
            // map centers on its label point.
            PoiItem item=data.getParcelableExtra("poiItem");
            Point point=new Point(item.getLabel_x(),item.getLabel_y());
            mMapManager.centerAt(point,true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setRouteLocationSymbol(boolean isRoute) {
        if (isRoute) {
            // While routing, the location symbol uses indoor_location at px2dp(90) for each side;
            // otherwise ic_my_location at 60 by 60.
            mMapManager.setLocationSymbol(R.drawable.indoor_location,
                    android.common.utils.DensityUtils.px2dp(mActivity, 90),
                    android.common.utils.DensityUtils.px2dp(mActivity, 90));
        } else {
            mMapManager.setLocationSymbol(R.drawable.ic_my_location,60,60);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private boolean isNotNullString(String str) {
        // False for null, for an empty string, and for the literal text "null".
        return !(TextUtils.isEmpty(str) || str.equals("null"));
    }

    //导航时
    private void setToolbarLeftStopEnable() {
        if (mToolbar != null) {
            navigationView.setVisibility(View.VISIBLE);
            realTimeNavigationTv.setVisibility(View.GONE);
            // INVISIBLE keeps the floor selector's layout space, so the other controls do not
            // shift during live guidance.
            floorSelectView.setVisibility(View.INVISIBLE);//楼层选择
            nvOverview.setVisibility(View.VISIBLE);
            makeCenter.setVisibility(View.GONE);
            mToolbar.setLeftTextViewIsViable(true);
            mToolbar.setLeftTextView(R.string.indoor_map_stop);
            // Stop ends live guidance but keeps the route: the overview button resets, the floor
            // selector and real-time button return, and the left button becomes cancel.
            mToolbar.setLeftTextViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    isRealTimeNavigation = false;
                    mMapManager.setRouteRotationAngle(false);
                    overViewCode = OverViewCode.overView;
                    nvOverview.setText(R.string.indoor_map_overview);

                    floorSelectView.setVisibility(View.VISIBLE);
                    realTimeNavigationTv.setVisibility(View.VISIBLE);
                    nvOverview.setVisibility(View.GONE);
                    setToolbarLeftCancelEnable();
                    // Stop also puts the map back into its default view mode.
                    mMapManager.setMapMode(NPMapView.NPMapViewMode.NPMapViewModeDefault);
                    navigationView.setVisibility(View.VISIBLE);//显示特色导航及其文字
                    makeCenter.setVisibility(View.VISIBLE);
                }
            });
            mToolbar.setLeftImageViewIsViable(false);
        }
    }

    private void setToolbarLeftCancelEnable() {
        if (mToolbar != null) {
            mToolbar.setLeftImageViewIsViable(false);
            mToolbar.setLeftTextViewIsViable(true);
            mToolbar.setLeftTextView(R.string.cancel);
            mToolbar.setLeftTextViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel ends the route entirely through cancelRoute.
                    cancelRoute();
                }
            });
        }
    }

    /**
     * Clears the route through reset, then restores the floor selector, the default title and the
     * back button.
     */
    private void cancelRoute() {
        reset();
        floorSelectView.setVisibility(View.VISIBLE);
        mToolbar.setLeftTextViewIsViable(false);
        hideMarqueeTitleView();
        setToolbarLeftBackEnable();
    }

    private void setToolbarLeftBackEnable() {
        mToolbar.setLeftImageViewIsViable(true);
        mToolbar.setLeftImageView(R.drawable.back_selector);
        mToolbar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Unlike the search icon set in initAppBar, this one requests a result under ACTIVITY_REQUEST
     * and keeps existing marks.
     */
    private void setToolbarRightSearchEnable() {
        if (mToolbar != null) {
            mToolbar.setRightImageViewIsViable(true);
            mToolbar.setRightImageView(R.drawable.ic_search_bg);
            mToolbar.setRightImageViewOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    startActivityForResult(intent, ACTIVITY_REQUEST);
                    detailInfoWindow.dismiss();
                }
            });
        }
    }

    private void reset() {
        nPRoutePartNext = null;
        route_guid_viewpager.setVisibility(View.GONE);
        realTimeNavigationTv.setVisibility(View.GONE);
        navigationIv.setVisibility(View.VISIBLE);
        lastStepIv.setVisibility(View.GONE);
        nextStepIv.setVisibility(View.GONE);
        // The location point is cleared too, so performRealTimeNavigation returns early until a
        // new fix arrives.
        currentLocationLocalPoint=null;
        mMapManager.clearRouteLayer();
        mMapManager.clearRouteStartSwitchMakerLayer();
        mMapManager.clearRouteEndSwitchMakerLayer();
        startPoint = null;
        endPoint = null;
        currentPoint = null;
        isRouting = false;
        setRouteLocationSymbol(isRouting);
        routeResult = null;
        // The search icon is switched to the version that requests a result.
        setToolbarRightSearchEnable();
    }

    @Override
    public void showToast(String message) {

    }

    /**
     * The details window shows the last poiItem, and the shop opens its details screen.
     */
    @Override
    public void onDetailsSuccess(Shop shop) {
        // The card is shown again before the details screen opens, so it is still there on return.
        showDetailInfoWindow(poiItem);
        startPoiDetailsActivity(shop);
    }

    private void showDetailInfoWindow(PoiItem p) {
        poiItem = p;
        // The given POI becomes poiItem, which the card's buttons and the details flow then read.
        detailInfoWindow.setData(poiItem);
        detailInfoWindow.show();
    }

    private void startPoiDetailsActivity(Shop shop) {
        // Opens details only with both a shop and a card POI; otherwise nothing happens.
        if (shop != null) {
            if(poiItem != null) {
                Intent intent = new Intent();
                intent.setClass(this, POIDetailsActivity.class);
                if (currentLocationPoint != null && -1 != locationFloorNumber) {
                    intent.putExtra("curPoint", currentLocationPoint);
                    intent.putExtra("curFloor", locationFloorNumber);
                }
                intent.putExtra("shop", shop);
                intent.putExtra("mapPoiItem", poiItem);
                // POI_DETAILS_QEQUEST_CODE lets onActivityResult act on the clear and center
                // result codes.
                startActivityForResult(intent, POI_DETAILS_QEQUEST_CODE);
                overridePendingTransition(R.anim.pop_show_anim, R.anim.indoor_map_activity_exit);
            }
        }
    }

    @Override
    public void onDetailsError(String error) {
        // A failed shop lookup still shows the card for poiItem.
        detailInfoWindow.setData(poiItem);
        detailInfoWindow.show();
    }

    @Override
    public void showProgressbar(boolean toShow) {

    }

    @InjectView(R.id.mark_layer_popview)
    View mark_layer_popview;

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (NotificationCenter.transferHint == id) {
            // transferHint carries a route hint in args[0]; the pager moves to its step, or to
            // step 0 when the adapter cannot place it.
            final NPDirectionalHint hint = (NPDirectionalHint) args[0];
            final int index=routeGuideAdapter.getCurrentStep(hint);
            route_guid_viewpager.setCurrentItem(index<0?0:index);
        } else if (NotificationCenter.navigateNotificationFromNavigationSearch == id) {
            // A navigation request needs exactly four args: a start PoiItem, an end PoiItem, then
            // their two labels as strings.
            if ((args.length == 4) && (args[0] instanceof PoiItem) && (args[1] instanceof PoiItem)) {
                cleanCategory();//清除必要的信息
                // An active route is cancelled first, so the new route starts from a clean state.
                if (isRouting) {
                    if (searchTitleBar != null) {
                        mToolbar.getContentView().removeView(searchTitleBar);
                    }
                    cancelRoute();//清除路径轨迹，并重新设置按钮
                }
                // These locals shadow the route point fields; showPollyLine sets the fields from
                // them.
                final PoiItem startPoint = (PoiItem) args[0];
                final PoiItem endPoint = (PoiItem) args[1];
                inputStart = (String) args[2];
                inputEnd = (String) args[3];
                showPollyLine(startPoint, endPoint);
                if(detailInfoWindow!=null){
                    detailInfoWindow.dismiss();
                }
                if (searchTitleBar != null) {
                    mToolbar.getContentView().removeView(searchTitleBar);
                }
            }
        } else if (NotificationCenter.searchCategoryResultFormSearch == id) {
            if (args[0] instanceof SearchCategoryEntity) {
                SearchCategoryEntity entity = (SearchCategoryEntity) args[0];
                isFollowLoc = false;
                mMapManager.clearClickedMark();//清除点击Mark
                mMapManager.clearMark();//清除Mark
                int[] paramsArray;
                // The bar is removed before it is added, because Android rejects adding a view
                // that already has a parent. It is 60 dp high and spans the full width.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, android.common.utils.DensityUtils.dp2px(mActivity, 60));
                mToolbar.getContentView().removeView(searchTitleBar);
                mToolbar.getContentView().addView(searchTitleBar, lp);
                if (entity != null) {
                    searchTitle.setText(entity.getTitle());//设置 searchContent
                    // Category 110101 is queried together with 110102 and 110103; any other
                    // category is queried alone.
                    categoryID = Integer.parseInt(entity.getCategoryId());
                    //查询
                    if (categoryID == 110101) {
                        paramsArray=new int[] {110101, 110102, 110103};
                    }else{
                        paramsArray=new int[] {categoryID};
                    }
                    // The category's color comes from its first POI. Without one, a "no facility"
                    // toast replaces the query.
                    PoiItem colorPoiitem=mMapManager.getPoiItemByCategoryId(categoryID);
                    if(colorPoiitem!=null){
                        colorId =colorPoiitem.getColor();
                        final int[] queryIds = paramsArray;
                        // The category query runs 500 ms later; its answer arrives in
                        // onCategoryResult.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mCategoryPImpl.queryDataByCategoryId(queryIds,mMapManager.getPlaceInfoItem(), MapFileController.getInstance().getFileId());
                            }
                        },500L);
                    }else{
                        Toast.makeText(mActivity, R.string.search_activity_no_facility,Toast.LENGTH_SHORT).show();
                    }

                }
            }
        } else if (NotificationCenter.searchPoiResultFormSearch == id) {//根据字搜索查找
            if (args[0] instanceof PoiItem) {
                // A text search pick turns location following off and clears the old marks.
                searchResultPoiItem = (PoiItem) args[0];
                isFollowLoc = false;
                mMapManager.clearClickedMark();//清除点击Mark
                mMapManager.clearMark();//清除Mark
                if (searchResultPoiItem != null && searchResultPoiItem.getNameByLanguage() != null) {
                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, android.common.utils.DensityUtils.dp2px(mActivity, 60));
                    mToolbar.getContentView().removeView(searchTitleBar);
                    mToolbar.getContentView().addView(searchTitleBar, lp);
                    searchTitle.setText(searchResultPoiItem.getNameByLanguage() + "-" + searchResultPoiItem.getFloor_name());//设置 searchContent
                    if (items != null) {
                        items.clear();
                    }
                    // items is replaced with the map's POIs for the pick; highlightView or the
                    // next floor load consumes them.
                    items = mMapManager.getPoiDataByPoiItem(searchResultPoiItem);
                    // On the shown floor the matches are drawn at once; otherwise setMapInfo opens
                    // their floor and onFinishLoadingFloor draws them when it loads.
                    if (mMapManager.getCurrentFloorNumber() == searchResultPoiItem.getFloor_index()) {
                        highlightView();
                    } else {
                        NPMapInfo mapInfo = mMapManager.getNPMapInfo(searchResultPoiItem.getFloor_index());
                        setMapInfo(mapInfo);
                    }
                    System.out.println("-----------" + searchResultPoiItem.getNameByLanguage());
                }
            }
        }
    }

    @Override
    public Object getLastCustomNonConfigurationInstance() {
        // Returns null, so no custom object is kept across a configuration change.
        return null;
    }
}
