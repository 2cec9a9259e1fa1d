/*
 * Drives the indoor map screen under Robolectric as a user would, through search, category
 * results, the place card and shop details, routes with their step pager and step list, real-time
 * navigation and routes started by an event flag. Each test opens the screen with open(), which
 * hands off to MapScreen.open and checks that 1/F is shown. It then acts through tap, pick and
 * sight, lets device time pass with run, and asserts on view texts, visibility and private fields
 * read by reflection. The field map holds the open controller so that leave() can tear the screen
 * down after each test. tap and sight move the shadow clock forward before acting, so repeated
 * taps are not dropped and older beacon sightings do not count.
 */
package cn.mm.hkstp.map;

import static cn.mm.hkstp.Calls.text;
import static cn.mm.hkstp.map.MapScreen.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.utils.NotificationCenter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.milatro.locationengine.NPLocationManager;
import cn.milatro.mapsdk.NPMapView;
import cn.milatro.mapsdk.poi.NPPoi;
import cn.mm.hkstp.Calls;
import cn.mm.hkstp.IBaseRquestCallback;
import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.Shop;
import cn.mm.hkstp.widget.PopupWindow.model.Floor;

import com.esri.core.geometry.Point;
import com.milatro.maps.entity.PoiItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;

/** Map jobs M5-M12: search, place card and shop, routes, step list, real-time and event navigation. */
@RunWith(RobolectricTestRunner.class)
public class MapRouteJobsTest {

    /**
     * Beacon region identifier sent with every sighting in sight(); only the major and minor
     * numbers change between calls.
     */
    private static final String UUID = "99907700-0004-0002-9B43-1665B1CF6E3A";

    /**
     * Null until a test calls open(), which stores the controller here;
     * m12EventIntentToTheOpenMapRoutesFromTheNextFix uses it to deliver a new intent to the
     * running screen.
     */
    private ActivityController<IndoorMapActivity> map;

    /** The screen leaves, so its observers of the app-wide notification centre go too. */
    @After
    public void leave() {
        // A test that fails before open() leaves this null, and teardown must not then throw over
        // the real failure.
        if (map != null) {
            // The steps run in the platform's own order for leaving a resumed activity, so the
            // screen's stop and destroy code can unregister what it registered.
            map.pause().stop().destroy();
        }
    }

    /** A fresh start of the app, as a new process has: no screen of an earlier test listens to the notification centre. */
    @Before
    public void freshStart() throws Exception {
        // The field is private, so it is read through reflection; if the library renames it,
        // getDeclaredField throws and every test fails during setup.
        Field observers = NotificationCenter.class.getDeclaredField("observers");
        observers.setAccessible(true);
        ((Map<?, ?>) observers.get(NotificationCenter.getInstance())).clear();
    }

    @Test
    public void m5TextSearchListsByFloorKeepsHistoryAndHighlightsThePick() throws Exception {
        // open(null) starts the screen with no START_FLAG extra, as a plain launch does.
        IndoorMapActivity map = open(null);
        SearchActivity search = search(map);
        search.findViewById(R.id.search_text_view).performClick();
        ListView list = (ListView) search.findViewById(R.id.history_listview);
        EditText field = (EditText) search.findViewById(R.id.search_view);
        field.setText("toilet");
        // The list filters as the text changes; rows() turns each PoiItem row into "name floor",
        // so the three toilets show in the adapter's order.
        assertEquals("[Men's Toilet 1/F, Women's Toilet 1/F, Accessible Toilet 2/F]", rows(list).toString());
        field.setText("zzz");
        // No PoiItem rows remain, but the adapter still holds a footer row, which footer() reads
        // from the last position.
        assertEquals(0, rows(list).size());
        assertEquals("No results found", footer(list).getText().toString());
        pick(search, "Restaurant");
        // 2500 ms lets the map load 2/F and place the pick; after that the subtitle names the
        // pick's floor and the bar reads "name-floor".
        run(2500);
        assertEquals("2/F", text(map, R.id.tb_sub_title));
        assertEquals("Restaurant-2/F", text(map, R.id.tv_search_title));
        assertEquals("Restaurant", text(map, R.id.tv_poi_details_name));
        assertEquals("[Restaurant]", highlighted(map).toString());
        pick(search(map), "Restaurant"); // the toolbar's search again, the bar of the first pick still shown
        run(2500);
        assertEquals("Restaurant-2/F", text(map, R.id.tv_search_title));

        // tap() moves the clock 600 ms first, so this click is not taken as a double tap of the
        // one before.
        tap(map, R.id.iv_clear_search_result);
        pick(search(map), "Studio");
        run(2500);
        assertEquals("1/F", text(map, R.id.tb_sub_title));
        tap(map, R.id.iv_clear_search_result);
        search = search(map);
        search.findViewById(R.id.search_text_view).performClick();
        list = (ListView) search.findViewById(R.id.history_listview);
        field = (EditText) search.findViewById(R.id.search_view);
        field.setText("zzz"); // no results, then history again: its footer takes taps
        field.setText("");
        // History lists the latest pick first: Studio was picked after Restaurant.
        assertEquals("[Studio 1/F, Restaurant 2/F]", rows(list).toString());
        assertEquals("Clear search history", footer(list).getText().toString());
        // The footer's row must be enabled for the click below to reach its handler.
        assertTrue(((View) footer(list).getParent()).isEnabled());
        // A click on the adapter's last position, the footer, empties the history, so rows()
        // returns no entries.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        assertEquals(0, rows(list).size());

        pick(search, "Main Entrance"); // a facility, found as itself, not as the corridor around it
        run(2500);
        assertEquals("[Main Entrance]", highlighted(map).toString());
        tap(map, R.id.iv_clear_search_result);
        sight(1, 1); // the map follows a fix on 1/F until a pick
        pick(search(map), "Podium");
        run(2500);
        // A second fix after the pick must leave the picked place highlighted rather than pulling
        // the map back.
        sight(1, 1);
        assertEquals("[Podium Garden]", highlighted(map).toString());
    }

    @Test
    public void m6CategoryMarksThisFloorAndCountsTheOthers() throws Exception {
        IndoorMapActivity map = open(null);
        SearchActivity search = search(map);
        ListView list = (ListView) search.findViewById(R.id.history_listview);
        // The categories grid sits inside row 0 of the history list's adapter, so it is found in
        // that row's view rather than in the activity.
        AdapterView<?> grid = (AdapterView<?>) list.getAdapter().getView(0, null, list).findViewById(R.id.action_menu);
        grid.performItemClick(null, 0, 0); // Toilets
        run(1000);
        assertEquals("Toilets", text(map, R.id.tv_search_title));
        // Of the three toilets found in the m5 search, two are on 1/F and get marked here; the
        // third is on 2/F and is only counted in the banner.
        assertEquals(2, highlighted(map).size());
        assertEquals(View.VISIBLE, map.findViewById(R.id.indoor_floor_count_layout).getVisibility());
        assertEquals("1 search results on other floor.", text(map, R.id.indoor_floor_count_tv));
        tap(map, R.id.indoor_floor_count_tv);
        // The floor picker is a popup window, so its list is reached through the application's
        // latest popup rather than the activity's views.
        ListView floors = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_floor);
        run(100);
        assertTrue(marked(floors.getChildAt(1))); // 1/F, the floor shown
        // second starts at -1 and ends as the adapter position whose floor number is 2; while
        // looping, each floor's result count is checked against the toilets on it (2 on 1/F, 1 on
        // 2/F).
        int second = -1;
        for (int i = 0; i < floors.getAdapter().getCount(); i++) {
            Floor floor = (Floor) floors.getAdapter().getItem(i);
            if (floor.getFloorNumber() == 1) {
                assertEquals("2", floor.getResultNum());
            } else if (floor.getFloorNumber() == 2) {
                assertEquals("1", floor.getResultNum());
                second = i;
            }
        }
        // A click at that position moves the map to 2/F, where only the accessible toilet stays
        // highlighted.
        floors.performItemClick(null, second, second);
        run(3000);
        assertEquals("2/F", text(map, R.id.tb_sub_title));
        assertEquals("[Accessible Toilet]", highlighted(map).toString());

        // a route from the card ends the category: 1/F picked after it shows no toilets
        sight(1, 4);
        // A tap at this map point opens the card of the place there, whose go-to-here button leads
        // to route search.
        map.onClickAtPoint((NPMapView) map.findViewById(R.id.indoor_mapview), new Point(90, 10));
        tap(map, R.id.tv_go_to_here);
        Calls.next(NavigationSearchActivity.class).findViewById(R.id.tv_navigation).performClick();
        run(2500);
        // During a route the toolbar's left button ends it, as m9 checks by its Cancel label.
        map.findViewById(R.id.tb_tv_left).performClick();
        tap(map, R.id.iv_floor_select);
        floors = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_floor);
        // Position 1 is the 1/F row, the same row asserted as marked earlier in this test.
        floors.performItemClick(null, 1, 1);
        run(3000);
        // An empty list shows that the route ended the category; if it had not, 1/F would show its
        // two toilets again.
        assertEquals("[]", highlighted(map).toString());
    }

    @Test
    public void m7m8PlaceCardOpensRouteSearchAndShopDetails() throws Exception {
        IndoorMapActivity map = open(null);
        NPMapView mapView = (NPMapView) map.findViewById(R.id.indoor_mapview);
        // The tap picks the place at this map point; the name and floor on the card below identify
        // it.
        map.onClickAtPoint(mapView, new Point(16, 44));
        assertEquals(View.VISIBLE, map.findViewById(R.id.map_info_window).getVisibility());
        assertEquals("Coffee Shop", text(map, R.id.tv_poi_details_name));
        assertEquals("1/F", text(map, R.id.tv_poi_details_floor));

        // Go-to-here fills the end field of route search with the card's place, and the
        // starting-point button fills the start field.
        tap(map, R.id.tv_go_to_here);
        assertEquals("Coffee Shop", text(Calls.next(NavigationSearchActivity.class), R.id.end_poi_search_view));
        tap(map, R.id.tv_starting_point);
        assertEquals("Coffee Shop", text(Calls.next(NavigationSearchActivity.class), R.id.start_poi_search_view));

        // A tap on the card body starts the details screen; 2000 ms passes before the started
        // intent is taken.
        tap(map, R.id.map_info_window);
        run(2000);
        Intent detailsIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Robolectric records started activities without creating them, so the details screen is
        // built here from the captured intent.
        POIDetailsActivity details = Robolectric.buildActivity(POIDetailsActivity.class, detailsIntent).setup().get();
        assertEquals("1/F, Building 1", text(details, R.id.shop_details_address_tv));
        assertEquals("$45", text(details, R.id.shop_details_top_average_tv));
        assertEquals("+852 2600 0001", text(details, R.id.shop_details_contact_tv));
        assertEquals("08:00-18:00", text(details, R.id.shop_details_time_tv));
        assertEquals("Coffee shop", text(details, R.id.shop_details_top_category_tv));
        final List<String> answers = new ArrayList<>(); // one answer, the server's: no local miss before it
        PoiItem coffee = new PoiItem();
        coffee.setPoi_id("POI_1F_001");
        // The model is called directly with only the POI id set; the list records every callback,
        // so one entry proves onSuccess ran once and onError never did.
        new PoiDetailsMImpl().invokePoiDetails(coffee, new IBaseRquestCallback<Shop>() {
            @Override
            public void onError(String message) {
                answers.add("error");
            }

            @Override
            public void onSuccess(Shop shop) {
                answers.add(shop.getTel());
            }
        });
        run(1000);
        assertEquals("[+852 2600 0001]", answers.toString());
        run(1500); // logo and banner come from the image service, faded in over the placeholder
        assertTrue(((ImageView) details.findViewById(R.id.shop_details_title_img)).getDrawable() instanceof TransitionDrawable);
        assertTrue(((ImageView) details.findViewById(R.id.shop_details_top_average_bg)).getDrawable() instanceof TransitionDrawable);
        // The contact number opens a confirm dialog, and its positive button starts a dial intent
        // whose tel: URI keeps the number's spaces.
        details.findViewById(R.id.shop_details_contact_tv).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(100);
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+852 2600 0001", dial.getData().toString());

        // The map is moved away first, so the centre checks below show that the address tap, not
        // the earlier state, centred it.
        mapView.centerAt(new Point(90, 10), false);
        details.findViewById(R.id.shop_details_address_layout).performClick();
        assertTrue(details.isFinishing());
        // Robolectric does not pass the finished screen's result back by itself; it is handed over
        // here, and the map then centres at (15,45) within 0.01.
        shadowOf(map).receiveResult(detailsIntent, shadowOf(details).getResultCode(), shadowOf(details).getResultIntent());
        assertEquals(15, mapView.getCenter().getX(), 0.01);
        assertEquals(45, mapView.getCenter().getY(), 0.01);

        pick(search(map), "conven"); // the card of a search pick opens that shop, not the one tapped
        run(2500);
        tap(map, R.id.map_info_window);
        run(2000);
        details = Calls.next(POIDetailsActivity.class);
        assertEquals("Convenience Store", text(details, R.id.shop_details_info_name));
        View root = details.findViewById(R.id.root_view); // a straight downward fling closes it
        // The fling is straight down at x 100 over 100 ms: down at y 100, moves to 300, lifts at
        // 500.
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 100, 500, 0));
        assertTrue(details.isFinishing());
    }

    @Test
    public void m9m10RouteBetweenFloorsWithStepsStepListAndCancel() throws Exception {
        IndoorMapActivity map = open(null);
        tap(map, R.id.iv_navigation);
        NavigationSearchActivity nav = Calls.next(NavigationSearchActivity.class);
        EditText start = (EditText) nav.findViewById(R.id.start_poi_search_view);
        EditText end = (EditText) nav.findViewById(R.id.end_poi_search_view);
        ListView list = (ListView) nav.findViewById(R.id.lv);
        // Typing in a field lists matches in lv, and a click on row 0 takes the first match for
        // that end.
        start.setText("Coffee");
        list.performItemClick(null, 0, 0);
        end.setText("Restaurant");
        list.performItemClick(null, 0, 0);
        // exchanged_btn swaps the two fields; pressing it twice restores Coffee Shop to Restaurant
        // before the route starts.
        nav.findViewById(R.id.exchanged_btn).performClick();
        assertEquals("Restaurant", start.getText().toString());
        assertEquals("Coffee Shop", end.getText().toString());
        nav.findViewById(R.id.exchanged_btn).performClick();
        nav.findViewById(R.id.tv_navigation).performClick();
        // Starting the route finishes the search screen, leaving the map to draw the route over
        // the next 2500 ms.
        assertTrue(nav.isFinishing());
        run(2500);

        assertEquals("From Coffee Shop To Restaurant", text(map, R.id.tb_marquee_view));
        // a floor-switch arrow where the route leaves 1/F for 2/F
        assertNotNull(field(field(field(map, "mMapManager"), "mMapViewManager"), "routeEndSwitchPictureMarkerSymbol"));
        String sub = text(map, R.id.tb_sub_title);
        // The subtitle must be metres, two spaces, then minutes, such as "120m  3 mins"; the text
        // itself is the failure message.
        assertTrue(sub, sub.matches("\\d+m  \\d+ mins"));
        assertEquals("Cancel", text(map, R.id.tb_tv_left));
        ViewPager pager = (ViewPager) map.findViewById(R.id.route_guid_viewpager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The first page has no previous-step button.
        assertEquals(View.GONE, map.findViewById(R.id.iv_last_step).getVisibility());
        int pages = pager.getAdapter().getCount();
        assertTrue(pages >= 3);
        // pages-1 presses of next reach the last page, and each gets 1200 ms for the map to follow
        // its step.
        for (int i = 1; i < pages; i++) {
            map.findViewById(R.id.iv_next_step).performClick();
            run(1200);
        }
        assertEquals(pages - 1, pager.getCurrentItem());
        assertEquals(View.GONE, map.findViewById(R.id.iv_next_step).getVisibility());
        // The last step lies on 2/F, so paging to it also switches the map's floor.
        assertEquals(2, ((NPMapView) map.findViewById(R.id.indoor_mapview)).getCurrentMapInfo().getFloorNumber());
        map.findViewById(R.id.iv_last_step).performClick();
        run(1200);
        assertEquals(pages - 2, pager.getCurrentItem());

        // M10: a tap on the page opens the step list; a step picked there moves the pager
        pager.getChildAt(0).performClick();
        NavGuideListActivity guide = Calls.next(NavGuideListActivity.class);
        run(1000);
        ListView steps = (ListView) guide.findViewById(R.id.lv);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < steps.getAdapter().getCount(); i++) {
            texts.add(((TextView) steps.getAdapter().getView(i, null, steps)).getText().toString());
        }
        assertEquals("1/F", texts.get(0));
        assertTrue(texts.toString(), texts.contains("2/F"));
        assertEquals(pages + 1, texts.size()); // a header per floor, every step but the arrival
        int marked = 0;
        // Only laid-out children are counted, so exactly one visible row must carry the selected
        // colour.
        for (int i = 0; i < steps.getChildCount(); i++) {
            marked += marked(steps.getChildAt(i)) ? 1 : 0;
        }
        assertEquals(1, marked); // the current step
        // Position 1 is the first step after the 1/F header, so picking it closes the list and
        // takes the pager back to page 0.
        steps.performItemClick(steps.getAdapter().getView(1, null, steps), 1, 1);
        assertTrue(guide.isFinishing());
        run(1200);
        assertEquals(0, pager.getCurrentItem());

        // Cancel ends the route: the pager and the marquee hide, and the subtitle shows the floor
        // again.
        map.findViewById(R.id.tb_tv_left).performClick();
        run(1200);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, map.findViewById(R.id.tb_marquee_view).getVisibility());
        assertEquals("1/F", text(map, R.id.tb_sub_title));

        // both places are in the route search history now
        tap(map, R.id.iv_navigation);
        nav = Calls.next(NavigationSearchActivity.class);
        list = (ListView) nav.findViewById(R.id.lv);
        // The latest choice comes first: Restaurant, the end, was picked after Coffee Shop.
        assertEquals("[Restaurant 2/F, Coffee Shop 1/F]", rows(list).toString());

        // places stacked on two floors are not the same point
        ((EditText) nav.findViewById(R.id.start_poi_search_view)).setText("Men's");
        list.performItemClick(null, 0, 0);
        ((EditText) nav.findViewById(R.id.end_poi_search_view)).setText("Accessible");
        list.performItemClick(null, 0, 0);
        nav.findViewById(R.id.tv_navigation).performClick();
        run(2500);
        assertEquals("From Men's Toilet To Accessible Toilet", text(map, R.id.tb_marquee_view));
    }

    @Test
    public void m11RealTimeNavigationFollowsReroutesAndStops() throws Exception {
        IndoorMapActivity map = open(null);
        NPMapView mapView = (NPMapView) map.findViewById(R.id.indoor_mapview);
        sight(1, 1); // main entrance (3,30)
        map.onClickAtPoint(mapView, new Point(70, 45));
        tap(map, R.id.tv_go_to_here);
        NavigationSearchActivity nav = Calls.next(NavigationSearchActivity.class);
        // With a fix present and no start picked, route search fills the start with My Location.
        assertEquals("My Location", text(nav, R.id.start_poi_search_view));
        nav.findViewById(R.id.tv_navigation).performClick();
        run(2500);
        // The subtitle is saved so later checks can tell following the route (unchanged) from a
        // new route (changed).
        String before = text(map, R.id.tb_sub_title);

        // Real-time mode renames the left button Stop and shows the overview toggle.
        tap(map, R.id.tv_real_time_navigation);
        assertEquals("Stop", text(map, R.id.tb_tv_left));
        assertEquals(View.VISIBLE, map.findViewById(R.id.iv_overview).getVisibility());
        sight(1, 2); // coffee shop beacon (15,40), near the route
        run(500);
        // The map centre follows the fix, with x within 3 of the beacon's 15.
        assertEquals(15, mapView.getCenter().getX(), 3);
        assertEquals(before, text(map, R.id.tb_sub_title));
        sight(1, 3); // (60,30), off the route: a new route from there
        run(2500);
        assertNotEquals(before, text(map, R.id.tb_sub_title));
        assertEquals("Stop", text(map, R.id.tb_tv_left));

        // The toggle reads Continue during the overview and Overview again after a second tap.
        tap(map, R.id.iv_overview);
        assertEquals("Continue", text(map, R.id.iv_overview));
        run(600);
        tap(map, R.id.iv_overview);
        assertEquals("Overview", text(map, R.id.iv_overview));
        // Stop drops back to the plain route: the left button reads Cancel and the real-time
        // button is shown again.
        map.findViewById(R.id.tb_tv_left).performClick();
        assertEquals("Cancel", text(map, R.id.tb_tv_left));
        assertEquals(View.VISIBLE, map.findViewById(R.id.tv_real_time_navigation).getVisibility());

        tap(map, R.id.tv_real_time_navigation); // Overview, Stop: the next session starts on Overview
        tap(map, R.id.iv_overview);
        map.findViewById(R.id.tb_tv_left).performClick();
        tap(map, R.id.tv_real_time_navigation);
        assertEquals("Overview", text(map, R.id.iv_overview));
    }

    @Test
    public void m12EventStartRoutesFromTheFirstFixToTheStudio() throws Exception {
        IndoorMapActivity map = open("EVENT");
        sight(2, 1); // car park (50,20) on floor -1
        // 3000 ms covers the first fix and the route drawn from it to the studio.
        run(3000);
        assertEquals("From My Location To Studio", text(map, R.id.tb_marquee_view));
        assertEquals(View.VISIBLE, map.findViewById(R.id.route_guid_viewpager).getVisibility());
    }

    @Test
    public void m12EventIntentToTheOpenMapRoutesFromTheNextFix() throws Exception {
        // The returned activity is not kept; the controller that open() stores in the field
        // delivers the new intent.
        open(null);
        // newIntent gives the EVENT flag to the screen that is already open, so routing waits for
        // the fix that follows.
        map.newIntent(new Intent(RuntimeEnvironment.getApplication(), IndoorMapActivity.class).putExtra("START_FLAG", "EVENT"));
        sight(2, 1);
        run(3000);
        assertEquals("From My Location To Studio", text(map.get(), R.id.tb_marquee_view));
    }

    // ---- the user's hands and the device's time

    /** Opens the map screen as the beacon prompt does (START_FLAG) or plainly, floor 1 loaded. */
    private IndoorMapActivity open(String startFlag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), IndoorMapActivity.class);
        // Only a non-null flag is added; a plain open carries no START_FLAG extra.
        if (startFlag != null) {
            intent.putExtra("START_FLAG", startFlag);
        }
        map = MapScreen.open(intent);
        IndoorMapActivity map = this.map.get();
        // Every test starts from 1/F, so the floor checks in the tests compare against it.
        assertEquals("1/F", text(map, R.id.tb_sub_title));
        return map;
    }

    /** The toolbar's search icon, then the search field of the screen it opens. */
    private static SearchActivity search(IndoorMapActivity map) {
        map.findViewById(R.id.tb_iv_right).performClick();
        return Calls.next(SearchActivity.class);
    }

    private static void pick(SearchActivity search, String name) {
        search.findViewById(R.id.search_text_view).performClick();
        ((EditText) search.findViewById(R.id.search_view)).setText(name);
        ListView list = (ListView) search.findViewById(R.id.history_listview);
        list.performItemClick(null, 0, 0);
        // The search screen finishes as soon as a row is picked; the map acts on the pick once
        // run() lets time pass.
        assertTrue(search.isFinishing());
    }

    /** Beacon heard loudly, alone: the fix is at that beacon. Earlier sightings have run out. */
    private static void sight(int major, int minor) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(3500));
        NPLocationManager.onBeaconSighted(UUID, major, minor, -59);
        // 200 ms lets the sighting become a fix and reach the screen before the caller asserts.
        run(200);
    }

    /** Rows of a list of places, "name floor". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A null adapter gives an empty list, and rows that are not PoiItem, such as a footer or
        // the category row, are skipped; this is why m5's no-result case counts 0 rows while a
        // footer remains.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof PoiItem) {
                PoiItem item = (PoiItem) adapter.getItem(i);
                rows.add(item.getNameByLanguage() + " " + item.getFloor_name());
            }
        }
        return rows;
    }

    private static TextView footer(ListView list) {
        ListAdapter adapter = list.getAdapter();
        // The footer is taken to be the adapter's last position.
        View footer = adapter.getView(adapter.getCount() - 1, null, list);
        return (TextView) footer.findViewById(R.id.tv_footer);
    }

    /** Names of the places the map view shows highlighted. */
    private static List<String> highlighted(IndoorMapActivity map) throws Exception {
        // NPMapView keeps its highlighted places in a private list, read here by reflection with
        // each element cast to NPPoi.
        Field field = NPMapView.class.getDeclaredField("highlighted");
        field.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object poi : (List<?>) field.get(map.findViewById(R.id.indoor_mapview))) {
            names.add(((NPPoi) poi).getName());
        }
        return names;
    }

    /** A list row shown marked: its background has the selected colour. */
    private static boolean marked(View row) {
        // getCurrent() gives the state drawable shown now; a background that is not a
        // ColorDrawable throws ClassCastException, which fails the test.
        return ((ColorDrawable) row.getBackground().getCurrent()).getColor() == row.getResources().getColor(R.color.map_selected_bg);
    }

    /** The given time passes on the device's clock, the main looper running task by task. */
    private static void run(long millis) {
        // Each 10 ms step calls MapScreen.run(0), whose loop always runs once, running due tasks
        // and moving the clock 10 ms; so run(2500) makes 250 passes.
        for (long t = 0; t < millis; t += 10) {
            MapScreen.run(0);
        }
    }

    /** A tap on the map screen, a while after the one before (the screen drops double taps). */
    private static void tap(Activity activity, int id) {
        // The 600 ms advance keeps consecutive taps from being taken as a double tap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        activity.findViewById(id).performClick();
    }
}
