package com.milatro.maps.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import cn.milatro.mapsdk.NPMapLanguage;
import cn.milatro.mapsdk.NPMapView;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.poi.NPPoi;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRouteManager;
import cn.milatro.mapsdk.route.NPRouteResult;

import com.milatro.maps.MapFileController;
import com.milatro.maps.MapsInitializerTest;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;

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

    @Before
    public void setUp() throws Exception {
        MapsInitializerTest.initMaps(NPMapLanguage.NPEnglish);
        // As the map screen does before it builds its MapManager.
        MapFileController.getInstance().setCityId("999077");
        Application app = RuntimeEnvironment.getApplication();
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
        for (NPMapInfo info : mapManager.getNPMapInfoList()) {
            floors.add(info.getFloorNumber());
        }
        assertEquals("[-1, 1, 2, 3]", floors.toString());
        assertEquals("CAR PARK", mapManager.getFloorNameByFloorNumber(-1));
        assertEquals("OUTDOOR", mapManager.getFloorNameByFloorNumber(3));

        mapManager.setFloorNumber(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mapManager.getCurrentFloorNumber());

        // A tap in the studio: the map files give the place, the POI database its details.
        NPPoi room = mapManager.getRoomPoiOnCurrentFloor(72, 50);
        PoiItem studio = mapManager.getPoiItemByPoiId(room.getPoiID());
        assertEquals("Studio", studio.getNameByLanguage());
        assertEquals("1/F", studio.getFloor_name());
        assertEquals(70, studio.getLabel_x(), 0);
        assertEquals(1, mapManager.getPoiDataByPoiItem(studio).size());
        assertNotNull(mapManager.getPoiItemByCategoryId(110101));
        assertNull(mapManager.getPoiItemByCategoryId(999999));
    }

    @Test
    public void answersARouteAcrossTwoFloorsOnTheMainThreadWithHintsOnEach() throws Exception {
        final NPRouteResult[] result = new NPRouteResult[1];
        final boolean[] onMainThread = new boolean[1];
        mapManager.setOnRouteManagerListener(new OnRouteManagerListener() {
            @Override
            public void onRetrieveDefaultRouteTaskParameters(NPRouteManager manager) {
            }

            @Override
            public void onFailRetrieveDefaultRouteTaskParametersWithError(NPRouteManager manager, Exception error) {
                throw new AssertionError(error);
            }

            @Override
            public void onSolveRouteWithResult(NPRouteManager manager, NPRouteResult r) {
                onMainThread[0] = Looper.myLooper() == Looper.getMainLooper();
                result[0] = r;
            }

            @Override
            public void onFailSolveRouteWithError(NPRouteManager manager, Exception error) {
                throw new AssertionError(error);
            }
        });
        // From the car park to the studio on 1/F.
        mapManager.setRouteStartPoint(25, 30, -1);
        mapManager.setRouteEndPoint(70, 45, 1);
        mapManager.requestRoute();
        long end = System.currentTimeMillis() + 10000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        NPRouteResult route = result[0];
        assertTrue(onMainThread[0]);
        assertEquals(2, route.getAllRoutePartArray().size());
        List<NPDirectionalHint> carPark = mapManager.getRouteDirectionalHints(route, -1);
        List<NPDirectionalHint> firstFloor = mapManager.getRouteDirectionalHints(route, 1);
        assertEquals(25, carPark.get(0).getStartPoint().getX(), 0);
        assertEquals(70, firstFloor.get(firstFloor.size() - 1).getEndPoint().getX(), 0);
    }
}
