/*
 * Downloads a building's map archive in the background and reports the result on the main thread.
 * Building the object calls execute() at once, so the caller only supplies the URL, the file id
 * and a listener. doInBackground sends a form POST whose body holds the file id as JSON plus a
 * check key, streams a 200 response into MapFileController's zip path, and then unzips it.
 * onPostExecute then calls onComplete with the root path, or onFailure for any other outcome.
 */
package com.milatro.maps.utils;

import android.common.DateTimeUtility;
import android.common.json.JsonWriter;
import android.common.parameter.MD5Util;
import android.common.utils.SPConstant;
import android.common.utils.SpUtils;
import android.common.xutlis.Global;
import android.os.AsyncTask;

import com.alibaba.fastjson.util.IOUtils;
import com.milatro.maps.MapFileController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Date;

/*
 * 文件下载业务类
 *
 * */
public class FileLoader extends AsyncTask<Void, Void, Boolean> {
    /**
     * Appended to the checksum input in generateCheckKey.
     */
    public static final String SKEY = "SKEY_PLACEHOLDER";
    private String url;
    private String fileId;
    private DownloadListener mListener;

    public FileLoader(String _url, String _fileId, DownloadListener _listener) {
        url = _url;
        fileId = _fileId;
        mListener = _listener;
        // Construction starts the task, so each instance downloads exactly once and must be
        // created on a thread where AsyncTask.execute is allowed.
        execute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        InputStream input = null;
        boolean success = false;
        try {
            JsonWriter writer = new JsonWriter();
            writer.beginObject();
            writer.name("fileId").value(fileId);
            writer.endObject();
            String context = writer.close();
            String checkKey = generateCheckKey();
            // The form body has two fields: context carries the fileId JSON and checkKey carries
            // the signed client JSON.
            String requestBodyString = getRequestBody(context, checkKey);
            String parameters = DownloadUtils.buildPostParameters(requestBodyString);
            HttpURLConnection connection = (HttpURLConnection) DownloadUtils.makeRequest("POST", url, "", "application/x-www-form-urlencoded", parameters);
            // Any status other than 200 leaves success false without reading the body.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                input = connection.getInputStream();
                String zipPath = MapFileController.getInstance().getZipPath();
                // Unzipping starts only after the whole stream has been written, so a partial copy
                // never reaches unZip.
                if (copy(input, zipPath)) {
                    MapFileController.getInstance().unZip();
                    success = true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtils.close(input);
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs on the main thread; the listener must be non-null, because it is called on both
        // branches.
        super.onPostExecute(success);
        if (success) {
            String path = MapFileController.getInstance().getRootPath();
            mListener.onComplete(fileId, path);
        } else {
            mListener.onFailure("Down load failed");
        }
    }

    public final String getRequestBody(String _requestBody, String checkKey) {
        // Joins the two parts as context=<requestBody>&checkKey=<checkKey> with no escaping here.
        return "context" + "=" + _requestBody + "&" + "checkKey" + "=" + checkKey;
    }

    private String generateCheckKey() {
        // The client id comes from shared preferences and is the empty string when no user code is
        // stored.
        String clientID = SpUtils.get(Global.getContext(), SPConstant.USER_CODE, "").toString();
        String checkTime = DateTimeUtility.getDateTimeString(new Date());
        // The checksum is the MD5 of clientID, checkTime and SKEY joined with no separator, so the
        // server must rebuild that same string from the clientID and checkTime it receives.
        String checkSum = MD5Util.getEncryptedStr(clientID + checkTime + SKEY);
        JsonWriter writer = new JsonWriter();
        writer.beginObject();
        writer.name("clientID").value(clientID);
        writer.name("checkTime").value(checkTime);
        writer.name("checkSum").value(checkSum);
        writer.endObject();
        return writer.close();
    }

    /**
     * Creates the file if it is missing, and FileOutputStream replaces any existing content; any
     * exception returns false. Only the output stream is closed here, so the caller keeps
     * ownership of the input stream.
     */
    public boolean copy(InputStream inputStream, String path) {
        OutputStream output = null;
        try {
            File file = new File(path);
            if (!file.exists()) {
                file.createNewFile();
            }
            output = new FileOutputStream(file);
            // Copies in 4096-byte chunks, writing only the count read each time so the last short
            // chunk is not padded.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            IOUtils.close(output);
        }
    }

    public interface DownloadListener {
        void onFailure(String error);

        void onComplete(String fileId, String path);
    }
}
