/*
 * Opens the indoor map screen through MapScreen.open and checks it through its views, advancing
 * timed behaviour with MapScreen.run and reading private state with MapScreen.field where no view
 * shows it. The tests cover the first download against a reopen from files on disk, floor
 * switching with zoom and compass, beacon fixes, the promotion banner, and the release of
 * receivers, services and timers on leaving.
 */
package cn.mm.hkstp.map;

import static cn.mm.hkstp.map.MapScreen.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.util.Set;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.locationengine.NPLocationManager;
import cn.milatro.mapsdk.NPMapView;
import cn.mm.hkstp.R;

import com.milatro.maps.MapFileController;
import com.milatro.maps.manager.MapManager;
import com.milatro.maps.manager.service.LocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** M1-M4, M13-M15: the map screen loaded from the stand-in server and driven through its own views. */
@RunWith(RobolectricTestRunner.class)
public class IndoorMapTest {

    /**
     * The beacon UUID passed to NPLocationManager.onBeaconSighted.
     */
    private static final String UUID = "99907700-0004-0002-9B43-1665B1CF6E3A";

    private static String subtitle(ActivityController<IndoorMapActivity> map) {
        return ((TextView) map.get().findViewById(R.id.tb_sub_title)).getText().toString();
    }

    private static NPMapView mapView(ActivityController<IndoorMapActivity> map) {
        return (NPMapView) map.get().findViewById(R.id.indoor_mapview);
    }

    @Test
    public void firstOpenDownloadsTheMapAndASecondUsesTheFilesOnDisk() {
        // the map files of an earlier test in this JVM are gone: this is a first open
        if (MapFileController.getInstance().getRootPath() != null) {
            // Clears the map root left by an earlier test, so this open has to download the files.
            delete(new File(MapFileController.getInstance().getRootPath()));
        }
        ActivityController<IndoorMapActivity> map = MapScreen.open();
        assertEquals("1/F", subtitle(map));
        File zip = new File(MapFileController.getInstance().getZipPath());
        // Deleting the zip means the second open can only use the unpacked files; the zip not
        // reappearing shows nothing was downloaded again.
        assertTrue(zip.delete());
        map.pause().stop().destroy();

        map = MapScreen.open();
        assertEquals("1/F", subtitle(map));
        assertFalse(zip.exists());
    }

    private static void delete(File file) {
        // listFiles returns null for a plain or missing file, which ends the recursion, and
        // children are deleted before their directory.
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    @Test
    public void floorPopupSwitchesFloorAndZoomAndCompassWork() {
        ActivityController<IndoorMapActivity> map = MapScreen.open();
        NPMapView view = mapView(map);
        map.get().findViewById(R.id.iv_floor_select).performClick();
        PopupWindow popup = shadowOf((Application) RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView floors = (ListView) popup.getContentView().findViewById(R.id.lv_floor);
        // Position 2 of the floor list is the second floor.
        floors.performItemClick(null, 2, 2);
        MapScreen.run(1500);
        assertEquals("2/F", subtitle(map));
        assertEquals(2, view.getCurrentMapInfo().getFloorNumber());
        // the whole floor (0,0 to 100,60) fits the view once loaded
        assertEquals(50, view.getCenter().getX(), 0.01);
        assertEquals(30, view.getCenter().getY(), 0.01);
        // Resolution is map units per pixel, so the whole floor fits at the larger of the two
        // ratios: a 500×600 view gives max(0.2, 0.1) = 0.2.
        assertEquals(Math.max(100.0 / view.getWidth(), 60.0 / view.getHeight()), view.getResolution(), 1e-9);

        double resolution = view.getResolution();
        map.get().findViewById(R.id.zoom_in).performClick();
        // Zooming in halves the resolution; the two zoom-outs that follow go from half to double.
        assertEquals(resolution / 2, view.getResolution(), 1e-9);
        map.get().findViewById(R.id.zoom_out).performClick();
        map.get().findViewById(R.id.zoom_out).performClick();
        assertEquals(resolution * 2, view.getResolution(), 1e-9);

        // the device turned east turns the map, and a tap on the restaurant's spot north up
        // (20,45) misses it; the compass sets the map north up, where it stays
        View card = map.get().findViewById(R.id.map_info_window);
        float x = (float) (view.getWidth() / 2.0 - 30 / view.getResolution());
        // North up, (20,45) is 30 units left of the centre (50,30) and 15 above it, and screen y
        // grows downward, so both offsets are subtracted after dividing by the resolution.
        float y = (float) (view.getHeight() / 2.0 - 15 / view.getResolution());
        map.get().didUpdateDeviceHeadingDelegate(90);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals(View.GONE, card.getVisibility());
        map.get().findViewById(R.id.compass_view).performClick();
        // After the compass tap the same heading must no longer turn the map, so the tap now hits
        // the restaurant.
        map.get().didUpdateDeviceHeadingDelegate(90);
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        assertEquals("Restaurant", ((TextView) card.findViewById(R.id.tv_poi_details_name)).getText().toString());
    }

    @Test
    public void theLocateButtonToastsWithoutAFixAndTheMapFollowsSightings() throws Exception {
        ActivityController<IndoorMapActivity> map = MapScreen.open();
        map.get().findViewById(R.id.btn_make_center).performClick();
        // Without a location fix, the locate button asks for Bluetooth.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.indoor_map_open_bluetooth), ShadowToast.getTextOfLatestToast());

        // beacon 1/4, on floor 2 at 20,30
        NPLocationManager.onBeaconSighted(UUID, 1, 4, -59);
        MapScreen.run(2000);
        assertEquals("2/F", subtitle(map));
        // The map view's private location field holds the fix from the sighting.
        assertEquals(20, ((NPLocalPoint) field(mapView(map), "location")).getX(), 0.01);
        assertEquals(20, mapView(map).getCenter().getX(), 0.01);
        assertEquals(30, mapView(map).getCenter().getY(), 0.01);
    }

    @Test
    public void thePromotionBannerShowsWithItsImageFor9Seconds() {
        ActivityController<IndoorMapActivity> map = MapScreen.open();
        View banner = map.get().findViewById(R.id.saleView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("20% off coffee", ((TextView) banner.findViewById(R.id.tv_sale_view_title)).getText().toString());
        // the image from the server, not the placeholder
        assertTrue(((ImageView) banner.findViewById(R.id.sale_view_image)).getDrawable() instanceof GlideDrawable);
        // The banner hides itself after 9000 ms of the screen's time.
        MapScreen.run(9000);
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void networkBackRebuildsTheRouteManagerAndLeavingReleasesTheMap() throws Exception {
        // Threads alive before the open, so that any timer the screen starts can be told apart
        // later.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        ActivityController<IndoorMapActivity> map = MapScreen.open();
        MapManager manager = (MapManager) field(map.get(), "mMapManager");
        Object routes = field(manager, "mRouteManager");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        MapScreen.run(100);
        // A connectivity broadcast must make the manager replace its route manager.
        assertNotSame(routes, field(manager, "mRouteManager"));

        // The toolbar's left button finishes the screen.
        map.get().findViewById(R.id.tb_iv_left).performClick();
        assertTrue(map.get().isFinishing());
        map.pause().stop().destroy();
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(LocationService.LOCATION_ACTION)).isEmpty());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
        // Leaving must unregister both receivers, unbind one service connection and stop
        // LocationService.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(LocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Thread.sleep(100); // no timer of the screen waits for its next run
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Any timer thread started since the snapshot that is still waiting to run again fails
            // the test, named in the message.
            assertFalse(thread.getName(), !before.contains(thread) && thread.getName().startsWith("Timer-")
                    && thread.getState() == Thread.State.TIMED_WAITING);
        }
    }
}
