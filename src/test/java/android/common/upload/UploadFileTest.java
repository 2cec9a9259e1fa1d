/*
 * Uploads a small byte array as an image through UploadFile to the local test server and waits for
 * the listener's completion callback. It then downloads the file by the returned id and checks
 * that the stored bytes match the ones sent.
 */
package android.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.mm.hkstp.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {

    @Test
    public void uploadIsAnsweredWithTheStoredFilesId() throws Exception {
        String services = TestServer.start() + "/app/services/";
        // All three service bases passed to initialize point at the same server path.
        UploadFile.initialize(services, services, services);
        final byte[] bytes = "a picture of the lobby".getBytes(StandardCharsets.UTF_8);
        // The upload answers through a callback, so the latch lets the test wait for
        // uploadCompleted. The one-element arrays carry the callback's values out of the anonymous
        // listener, whose captured locals must be final.
        final CountDownLatch done = new CountDownLatch(1);
        final boolean[] success = new boolean[1];
        final String[] id = new String[1];
        final int[] progress = new int[1];
        new UploadFile(UploadFile.UploadFileType.IMAGE, UploadFile.UploadArea.DIRECTORY, bytes, 0, new OnUploadStatusListener() {
            @Override
            public void uploadProgress(int p) {
                progress[0] = p;
            }

            @Override
            public void uploadCompleted(boolean ok, String serverFileId) {
                success[0] = ok;
                id[0] = serverFileId;
                done.countDown();
            }
        });
        // await returns false when 20 seconds pass without an answer, which fails the test.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertTrue(success[0]);
        // The last progress value reported before completion must be 100.
        assertEquals(100, progress[0]);
        // A non-empty id is required before it is used in the download url below.
        assertTrue(!id[0].isEmpty());

        // the id names the stored file
        HttpURLConnection conn = (HttpURLConnection) new URL(services + "util/ImageDownload?imageId=" + id[0]).openConnection();
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        try (InputStream in = conn.getInputStream()) {
            byte[] buffer = new byte[1024];
            // Copies the response in 1 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                stored.write(buffer, 0, n);
            }
        }
        // A byte-for-byte match shows that the id names exactly the uploaded content.
        assertArrayEquals(bytes, stored.toByteArray());
    }
}
