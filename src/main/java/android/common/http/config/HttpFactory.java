/*
 * Hands out lazily built HttpEngine instances, one per field, each with a root url that serverUrl
 * may redirect through the hkstp.server system property. getInstance returns one shared factory.
 * config should be called with a Context before the first engine getter, because the context is
 * handed to each engine when it is built. Every getter re-checks its field under the HttpFactory
 * class lock, so each engine is built once per factory, and all engines share HttpEngine's static
 * request queue.
 */
package android.common.http.config;

import android.common.http.HttpEngine;
import android.content.Context;

public class HttpFactory implements IHttpCreate {

    private static HttpFactory sManager;
    private Context mContext;

    private HttpEngine platformHttpEngine;
    private HttpEngine mapCheckHttpEngine;
    private HttpEngine pushedHttpEngine;
    private HttpEngine mBookingHttpEngine;
    private HttpEngine mTrackUploadHttpEngine;

    public static HttpFactory getInstance() {

        if (sManager == null) {
            synchronized (HttpFactory.class) {
                if (sManager == null) {
                    sManager = new HttpFactory();
                }
            }
        }

        return sManager;
    }

    public void config(Context context) {

        // Only the context present when an engine is first built reaches it; setting it later does
        // not affect engines already created.
        this.mContext = context;
    }


    /**
     * Matches the exact fixed address, not the serverUrl-mapped one; that string yields the global
     * engine and any other string yields null, and url must not be null.
     */
    @Override
    public HttpEngine OnEngineCreated(String url) {

        HttpEngine httpEngine = null;
        if (url.equals("https://203.0.113.10/app/services/")) {

            httpEngine = getGlobalHttpEngine();
        } else if (url.equals("https://203.0.113.10/app/services/")) {

            httpEngine = getMapCheckHttpEngine();
        }

        return httpEngine;
    }

    /**
     * The one place that reads the system property hkstp.server (e.g. http://127.0.0.1:8080):
     * when set, it replaces the scheme and host of the given fixed address; unset, the address
     * is returned as it is.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("hkstp.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return server.replaceAll("/+$", "") + (path < 0 ? "" : url.substring(path));
    }

    /**
     * Uses the same fixed root as the map-check, push and track-upload engines, yet each getter
     * still builds its own HttpEngine object.
     */
    public HttpEngine getGlobalHttpEngine() {

        if (platformHttpEngine == null) {
            synchronized (HttpFactory.class) {
                if (platformHttpEngine == null) {
                    platformHttpEngine = new HttpEngine(mContext, serverUrl("https://203.0.113.10/app/services/"));
                }
            }
        }
        return platformHttpEngine;
    }

    public HttpEngine getMapCheckHttpEngine() {

        if (mapCheckHttpEngine == null) {
            synchronized (HttpFactory.class) {
                if (mapCheckHttpEngine == null) {
                    mapCheckHttpEngine = new HttpEngine(mContext, serverUrl("https://203.0.113.10/app/services/"));
                }
            }
        }
        return mapCheckHttpEngine;
    }

    public HttpEngine getHKPushHttpEngine() {

        if (pushedHttpEngine == null) {
            synchronized (HttpFactory.class) {
                if (pushedHttpEngine == null) {
                    pushedHttpEngine = new HttpEngine(mContext, serverUrl("https://203.0.113.10/app/services/"));
                }
            }
        }
        return pushedHttpEngine;
    }

    public HttpEngine getMapHttpEngine() {

        // Goes through the singleton's OnEngineCreated, so it returns the same object as
        // getGlobalHttpEngine on that singleton.
        return HttpFactory.getInstance().OnEngineCreated("https://203.0.113.10/app/services/");
    }

    public HttpEngine getBookingHttpEngine() {
        if (mBookingHttpEngine == null) {
            synchronized (HttpFactory.class) {
                if (mBookingHttpEngine == null) {
                    // The only engine whose root ends in a booking path segment.
                    mBookingHttpEngine = new HttpEngine(mContext, serverUrl("https://203.0.113.10/app/services/booking"));
                }
            }
        }
        return mBookingHttpEngine;
    }

    public HttpEngine getTrackUpLoadHttpEngine (){
        if (mTrackUploadHttpEngine == null){
            synchronized (HttpFactory.class){
                if (mTrackUploadHttpEngine == null){
                    mTrackUploadHttpEngine = new HttpEngine(mContext, serverUrl("https://203.0.113.10/app/services/"));
                }
            }
        }
        return  mTrackUploadHttpEngine;
    }
}
