/*
 * Starts the app, then keeps reporting one beacon sighting to the location engine until the server
 * has recorded the expected building, floor and x/y position as JSON, or 200 attempts have passed.
 */
package cn.mm.hkstp;

import static org.junit.Assert.assertTrue;

import java.util.List;

import cn.milatro.locationengine.NPLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** N7: the tracker ApplicationLoader starts finds the building's map files as the map does and uploads each fix. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void theTrackerStartedAtStartUploadsItsFixes() throws Exception {
        Launcher.run(2000);
        List<?> fixes = TestServer.fixes();
        // Only entries recorded after this count are searched, so entries left by earlier runs
        // cannot satisfy the check.
        int before = fixes.size();
        String fix = "{\"buildingId\":\"99907700004\",\"floor\":1,\"x\":3,\"y\":30}";
        for (int i = 0; i < 200 && !fixes.subList(before, fixes.size()).contains(fix); i++) {
            NPLocationManager.onBeaconSighted("99907700-0004-0002-9B43-1665B1CF6E3A", 1, 1, -60);
            Calls.idle(20);
        }
        assertTrue(fixes.subList(before, fixes.size()).contains(fix));
    }
}
