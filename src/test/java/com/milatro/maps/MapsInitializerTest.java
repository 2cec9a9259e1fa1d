package com.milatro.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.common.xutlis.Global;
import android.os.Looper;

import cn.milatro.mapsdk.NPMapEnvironment;
import cn.milatro.mapsdk.NPMapLanguage;
import cn.mm.hkstp.TestServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = milatro.core.BaseApplication.class)
public class MapsInitializerTest {

    private static final String FAILED = "<failed>";

    /**
     * Runs the map start of the map screen against the stand-in server and returns the file id it
     * reports, or FAILED.
     */
    public static String initMaps(NPMapLanguage language) throws InterruptedException {
        TestServer.start();
        Global.setContext(RuntimeEnvironment.getApplication());
        final String[] result = new String[1];
        new MapsInitializer.Builder()
                .buildingId("99907700004")
                .language(language)
                .url("https://203.0.113.10/indoor/services/", "https://203.0.113.10/indoor/services/MapDownload")
                .theme("")
                .assetsZipName("")
                .listener(new MapsInitializer.OnMapInitListener() {
                    @Override
                    public void onInitFinish(String fileId) {
                        result[0] = fileId;
                    }

                    @Override
                    public void onInitFailure() {
                        result[0] = FAILED;
                    }
                }).build();
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNotNull("no answer from the map start", result[0]);
        assertFalse("the map start failed", result[0].equals(FAILED));
        return result[0];
    }

    @Test
    public void downloadsAndUnzipsTheMapThenUsesTheFilesOnDisk() throws Exception {
        String fileId = initMaps(NPMapLanguage.NPTraditionalChinese);

        assertFalse(fileId.isEmpty());
        File root = new File(MapFileController.getInstance().getRootPath());
        assertEquals(fileId, root.getName());
        assertTrue(new File(root, "999077/99907700004/99907700004_POI.db").isFile());
        assertEquals(NPMapLanguage.NPTraditionalChinese, NPMapEnvironment.getMapLanguage());

        // The second start finds the version's folder filled and downloads nothing.
        File zip = new File(root, fileId + ".zip");
        assertTrue(zip.delete());
        assertEquals(fileId, initMaps(NPMapLanguage.NPEnglish));
        assertFalse(zip.exists());
        assertEquals(root.getPath(), MapFileController.getInstance().getRootPath());
    }
}
