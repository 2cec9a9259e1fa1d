/*
 * Uploads a byte array to a media server as a multipart POST on an AsyncTask, reporting progress
 * and the result through an OnUploadStatusListener. The base URL for each media type is static and
 * comes from initialize, which must run first. The typed constructor adds an area segment and a
 * path named after the MD5 of the bytes; the other constructor takes a full URL. Constructing an
 * object starts the upload at once.
 */
package android.common.upload;

import android.common.MD5;
import android.common.StreamUtility;
import android.common.UrlUtility;
import android.common.exception.ApplicationException;
import android.common.log.Logger;
import android.os.AsyncTask;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONObject;

public class UploadFile {
    private static String _imageService;
    private static String _audioService;
    private static String _videoService;

    /**
     * Stores the base URLs that every later typed upload reads.
     */
    public static void initialize(String imageService, String audioService, String videoService) {
        _imageService = imageService;
        _audioService = audioService;
        _videoService = videoService;
    }

    public enum UploadFileType {
        IMAGE, AUDIO, VIDEO
    }

    public enum UploadArea {
        DIRECTORY, TALK_TIME, TASK_FORCE, MOMENT_GARDEN, LIVE_VOTE
    }

    /**
     * For an image in the directory area, the URL becomes the image base, then dir, then
     * Management/<md5>/Add, each part joined by UrlUtility.combine.
     */
    public UploadFile(UploadFileType type, UploadArea area, byte[] bytes, int durationInMilliseconds, OnUploadStatusListener listener) {
        String url;
        switch (type) {
            case IMAGE:
                url = _imageService;
                break;
            case AUDIO:
                url = _audioService;
                break;
            case VIDEO:
                url = _videoService;
                break;
            default:
                throw new ApplicationException("UploadFile", "No supported type " + type.toString());
        }

        switch (area) {
            case DIRECTORY:
                url = UrlUtility.combine(url, "dir");
                break;
            case TALK_TIME:
                url = UrlUtility.combine(url, "tt");
                break;
            case TASK_FORCE:
                url = UrlUtility.combine(url, "tf");
                break;
            case MOMENT_GARDEN:
                url = UrlUtility.combine(url, "mg");
                break;
            case LIVE_VOTE:
                url = UrlUtility.combine(url, "lv");
                break;
            default:
                throw new ApplicationException("UploadFile", "No supported type " + area.toString());
        }

        // Hashing the content means identical bytes always get the same file name.
        String fileName = MD5.calculateMD5(bytes);
        String uriTemplate = "Management/{0}/Add";
        url = UrlUtility.combine(url, UrlUtility.format(uriTemplate, fileName));

        // Only audio uploads carry the duration, and a zero duration is left out of the query.
        if(type == UploadFileType.AUDIO && durationInMilliseconds != 0)
            url += "?durationInMilliseconds=" + String.valueOf(durationInMilliseconds);

        new UploadTask(url, bytes, fileName, listener).execute();
    }

    /**
     * Skips all URL building and sends to the given URL with the given file name.
     */
    public UploadFile(String url, byte[] bytes, String fileName, OnUploadStatusListener listener) {
        new UploadTask(url, bytes, fileName, listener).execute();
    }

    private static void uploadRequest(String requestURL, byte[] bytes, String fileName, OnUploadStatusListener listener) {
        HttpURLConnection conn = null;
        try {
            // A random UUID makes a clash between the boundary and the body bytes very unlikely.
            String BOUNDARY = "--------------------------" + UUID.randomUUID().toString();
            URL url = new URL(requestURL);

            conn = (HttpURLConnection) url.openConnection();
            // Streams the body in 10 KB chunks instead of buffering all of it to learn the length
            // first.
            conn.setChunkedStreamingMode(1024 * 10);
            conn.setConnectTimeout(20 * 1000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

            StringBuilder sbHeader = new StringBuilder();
            sbHeader.append("\r\n");
            sbHeader.append("--");
            sbHeader.append(BOUNDARY);
            sbHeader.append("\r\n");

            OutputStream dos = conn.getOutputStream();
            dos.write(sbHeader.toString().getBytes());
            // The form field is named imageFile for every upload type.
            dos.write(("Content-Disposition: form-data;name=\"imageFile\"; filename=\"" + fileName + "\"").getBytes());
            dos.write("\r\n".getBytes());
            dos.write("Content-Type: application/octet-stream".getBytes());
            dos.write("\r\n".getBytes());
            dos.write("\r\n".getBytes());

            InputStream is = new ByteArrayInputStream(bytes);
            byte[] buffer = new byte[1024];
            long bytesWritten = 0;
            int count = 0;
            // Progress is reported before each chunk of up to 1 KB is written; for 2500 bytes it
            // reads 40, 81, then 100. An empty array returns -1 at once, so there is no progress
            // call and no division by zero.
            while ((count = is.read(buffer)) != -1) {
                bytesWritten += count;
                listener.uploadProgress((int) (bytesWritten * 100 / bytes.length));
                dos.write(buffer, 0, count);
            }
            is.close();

            dos.write("\r\n".getBytes());
            byte[] endData = ("--" + BOUNDARY + "--\r\n").getBytes();
            dos.write(endData);
            dos.flush();

            // Only status 200 counts as success; any other code reports failure with an empty id
            // and logs the URL.
            int statusCode = conn.getResponseCode();
            if (statusCode == HttpURLConnection.HTTP_OK) {
                String result = StreamUtility.readStream(conn.getInputStream());
                JSONObject object = new JSONObject(result);
                // The server file id is the string stored under the context key of the JSON reply,
                // or empty if that key is absent.
                listener.uploadCompleted(true, object.optString("context"));
            } else {
                listener.uploadCompleted(false, "");
                Logger.error("HttpInvokeEngine", "Upload image failed. The http response status code is " + statusCode + ". The request url is " + requestURL);
            }

            if (conn != null)
                conn.disconnect();
        } catch (Exception e) {
            listener.uploadCompleted(false, "");
            Logger.error("UploadTaskLogAttachment", "Upload attachment failed", e);
        }

        if (conn != null)
            conn.disconnect();
    }

    /**
     * doInBackground runs off the main thread, so every listener callback made by uploadRequest
     * arrives on that background thread.
     */
    class UploadTask extends AsyncTask<Void, Void, Void> {
        private OnUploadStatusListener _listener;
        private String _url;
        private byte[] _bytes;
        private String _fileName;

        public UploadTask(String url, byte[] bytes, String fileName, OnUploadStatusListener listener) {
            _url = url;
            _bytes = bytes;
            _fileName = fileName;
            _listener = listener;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            uploadRequest(_url, _bytes, _fileName, _listener);
            return null;
        }
    }
}
