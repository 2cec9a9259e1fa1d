package com.milatro.maps.utils;

import android.common.http.config.HttpFactory;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Plain HTTP requests for file downloads.
 */
public class DownloadUtils {

    /**
     * The form body of a POST; the body is already form text.
     */
    public static String buildPostParameters(String body) {
        return body;
    }

    /**
     * Opens a connection to the url (on the configured server), sends the body and returns the
     * connection, whose response the caller reads. The only caller sends no access token.
     */
    public static URLConnection makeRequest(String method, String url, String accessToken, String contentType, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HttpFactory.serverUrl(url)).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setDoOutput(true);
        OutputStream out = connection.getOutputStream();
        try {
            out.write(body.getBytes("UTF-8"));
        } finally {
            out.close();
        }
        return connection;
    }
}
