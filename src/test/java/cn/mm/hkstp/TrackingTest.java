package cn.mm.hkstp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import com.milatro.maps.MapFileController;

import cn.milatro.locationengine.NPLocationManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** N7: the tracker ApplicationLoader starts runs the building's location engine for its place. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Rule
    public TemporaryFolder maps = new TemporaryFolder();

    @Test
    public void theTrackerStartedAtStartLocatesInTheBuilding() throws Exception {
        // the map folder as the map screen leaves it (MapsInitializer sets the root of the unzipped map)
        File building = new File(maps.getRoot(), "999077/99907700004");
        building.mkdirs();
        Files.copy(new File("stubs/server/data/map/Beacons.csv").toPath(), new File(building, "99907700004_Beacon.csv").toPath());
        String root = MapFileController.getInstance().getRootPath();
        MapFileController.getInstance().setRootPath(maps.getRoot().getPath());
        try {
            ((Launcher.App) RuntimeEnvironment.getApplication()).startServices();
            NPLocationManager.onBeaconSighted("99907700-0004-0002-9B43-1665B1CF6E3A", 1, 1, -60);
        } finally {
            MapFileController.getInstance().setRootPath(root);
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TrackerService");
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).msg, logs.get(0).msg.startsWith("floor:1 x:3.0 y:30.0"));
    }
}
