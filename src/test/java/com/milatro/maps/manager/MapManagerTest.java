/*
 * Robolectric tests of MapManager, with BaseApplication as the application. Before each test the
 * map start runs through MapsInitializer with a fixed building, language and service URLs. The
 * setup polls the main looper until the init listener reports a file id. Only then does it set the
 * city id on the MapFileController singleton and build the MapManager over a new NPMapView and a
 * PlaceInfoItem for the same building. The tests check floor listing and place look-ups, behaviour
 * with no place, re-registering the location listener after a stop, and that unzipping a missing
 * map zip throws IOException.
 */
package com.milatro.maps.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.common.xutlis.Global;
import android.content.Intent;
import android.os.Looper;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.NPMapLanguage;
import cn.milatro.mapsdk.NPMapView;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.poi.NPPoi;

import com.milatro.maps.MapFileController;
import com.milatro.maps.MapsInitializer;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.service.LocationService;

import cn.mm.hkstp.TestServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = milatro.core.BaseApplication.class)
public class MapManagerTest {

    private MapManager mapManager;

    /** As the map screen starts: the map start against the stand-in server, then its MapManager. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Global.setContext(RuntimeEnvironment.getApplication());
        // The slot stays null until onInitFinish stores the id, and the loop below waits on it.
        final String[] fileId = new String[1];
        new MapsInitializer.Builder()
                .buildingId("99907700004")
                .language(NPMapLanguage.NPEnglish)
                .url("https://203.0.113.10/indoor/services/", "https://203.0.113.10/indoor/services/MapDownload")
                .theme("")
                .assetsZipName("")
                .listener(new MapsInitializer.OnMapInitListener() {
                    @Override
                    public void onInitFinish(String id) {
                        fileId[0] = id;
                    }

                    @Override
                    public void onInitFailure() {
                        // If this runs on the test's thread, as from the looper idled below, it
                        // fails setUp at once. Otherwise the id stays null and the assertNotNull
                        // after the wait fails.
                        throw new AssertionError("the map start failed");
                    }
                }).build();
        // Each round runs the main looper's queued tasks, so results posted there get delivered,
        // then sleeps 20 ms to give other threads time. The limit is 30 s of wall-clock time.
        for (long end = System.currentTimeMillis() + 30000; fileId[0] == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the map start", fileId[0]);
        // As the map screen does before it builds its MapManager.
        MapFileController.getInstance().setCityId("999077");
        Application app = RuntimeEnvironment.getApplication();
        // The building id matches the one given to the initializer, and the city id the one just
        // set on MapFileController.
        PlaceInfoItem place = new PlaceInfoItem();
        place.setCityId("999077");
        place.setBuildingId("99907700004");
        place.setBeaconRegionMajor("");
        place.setBeaconServiceUuid("99907700-0004-0002-9B43-1665B1CF6E3A");
        mapManager = new MapManager(app, new NPMapView(app), place);
    }

    @Test
    public void listsTheFloorsAndFindsPlacesThroughThePoiDatabase() {
        assertTrue(mapManager.checkInitMapSuccessful());
        List<Integer> floors = new ArrayList<>();
        // Floor numbers are kept in list order, and the string comparison below also checks that
        // order, lowest floor first.
        for (NPMapInfo info : mapManager.getNPMapInfoList()) {
            floors.add(info.getFloorNumber());
        }
        assertEquals("[-1, 1, 2, 3]", floors.toString());
        assertEquals("CAR PARK", mapManager.getFloorNameByFloorNumber(-1));
        assertEquals("OUTDOOR", mapManager.getFloorNameByFloorNumber(3));

        mapManager.setFloorNumber(1);
        // Runs whatever setFloorNumber posted to the main looper before the current floor is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapManager.getCurrentFloorNumber());

        // A tap in the studio: the map files give the place, the POI database its details.
        NPPoi room = mapManager.getRoomPoiOnCurrentFloor(72, 50);
        // The room's POI id, taken from the map files, is the key for the POI database look-up.
        PoiItem studio = mapManager.getPoiItemByPoiId(room.getPoiID());
        assertEquals("Studio", studio.getNameByLanguage());
        assertEquals("1/F", studio.getFloor_name());
        // A delta of 0 means the label x must be exactly 70.
        assertEquals(70, studio.getLabel_x(), 0);
        assertEquals(1, mapManager.getPoiDataByPoiItem(studio).size());
        assertNotNull(mapManager.getPoiItemByCategoryId(110101));
        // An unknown category gives null rather than throwing.
        assertNull(mapManager.getPoiItemByCategoryId(999999));
    }

    @Test
    public void answersWithoutAPlaceOrItsServiceAndListensAgainAfterAStop() {
        Application app = RuntimeEnvironment.getApplication();
        // A null place is answered with false, not an exception.
        assertFalse(new MapManager(app, new NPMapView(app), null).checkInitMapSuccessful());
        // The last location floor reads 0 before any location has been received.
        assertEquals(0, mapManager.getLastLocationFloorNumber());
        // The callbacks do nothing, because only the receiver registration is checked.
        OnLocationListener listener = new OnLocationListener() {
            @Override
            public void onUpdateLocation(String buildingId, NPLocalPoint point) {
            }

            @Override
            public void onFailUpdateLocation(String buildingId) {
            }

            @Override
            public void onUpdateDeviceHeading(String buildingId, double angle) {
            }
        };
        mapManager.setOnLocationListener(listener);
        mapManager.stopLocationManager();
        mapManager.setOnLocationListener(1, listener);
        // Exactly one receiver for the location action must be registered after set, stop and set
        // again. A stop followed by another set may therefore leave neither a duplicate nor a
        // missing receiver.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(LocationService.LOCATION_ACTION)).size());
    }

    @Test
    public void aMapZipThatCannotBeReadFailsItsExtraction() throws Exception {
        MapFileController files = MapFileController.getInstance();
        // The path is saved because MapFileController is a singleton shared with the setup and
        // other tests, and the finally block restores it.
        String zipPath = files.getZipPath();
        files.setZipPath(new File(files.getRootPath(), "missing.zip").getPath());
        try {
            // An IOException passes the test. fail throws AssertionError, which the catch does not
            // take, so a zip that extracts fails the test, and so does any other exception.
            files.unZip();
            fail("a missing zip extracted");
        } catch (IOException expected) {
        } finally {
            files.setZipPath(zipPath);
        }
    }
}
