/*
 * Decides which map file a building should use and makes sure its files are on disk.
 * checkMapVersion asks the version server for the newest file id and compares it with the id from
 * the cached response. It then either reports the existing extracted folder or downloads the
 * chosen file, while loadAssetsMapsData instead extracts a bundled zip on a background task. Paths
 * are built by MapFileController, whose shared rootPath and zipPath are overwritten on each check.
 * Concurrent downloads of the same zip are merged, so every waiting callback gets the one result.
 */
package com.milatro.maps;

import android.common.Guid;
import android.common.http.HttpEngine;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.Global;
import android.common.xutlis.ObjectUtils;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.milatro.maps.datamodel.MapVersionData;
import com.milatro.maps.datamodel.MapVersionInfo;
import com.milatro.maps.invokeitem.GetMapVersionItem;
import com.milatro.maps.utils.FileLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MapVersionController {

    private static final String DEFAULT_USER_CODE = Guid.newGuid().toString();
    public static final String SKEY = "SKEY_PLACEHOLDER";
    /**
     * Id parsed from the most recent cached version response; it stays "" until one arrives.
     */
    private String mLocFileId = "";
    private String mapDownloadUrl;
    private String fileId = "";//文件名
    /** The checks waiting for each zip path being downloaded. */
    private final HashMap<String, List<OnCheckMapVersionCallback>> mDownloads = new HashMap<>();
    /**
     * Created once, on first use, with whatever mVersionUrl holds at that moment; later calls to
     * setMapsVersionCheckUrl do not change it.
     */
    private static volatile HttpEngine mapCheckHttpEngine;
    private static String mVersionUrl;
    private static volatile MapVersionController Instance = null;

    private MapVersionController() {

    }

    public static MapVersionController getInstance() {
        MapVersionController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MapVersionController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MapVersionController();
                }
            }
        }
        return localInstance;
    }

    /**
     * 设置Maps版本更新Url地址
     * @param versionUrl
     */
    public void setMapsVersionCheckUrl(String versionUrl){
        // Must be set before the first version request, because the HTTP engine captures it when
        // it is created.
        mVersionUrl = versionUrl;
    }

    /**
     * 设置Maps下载url地址
     * @param url
     */
    public void setMapsDownloadUrl(String url){
        this.mapDownloadUrl = url;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public void requestMapNewestVersion(String buildingId, final MapsVersionCallback callback) {
        final GetMapVersionItem versionItem = new GetMapVersionItem(buildingId);
        HttpEngine engine = getMapCheckHttpEngine();
        engine.invokeAsync(versionItem, 0, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem info, boolean isCache) {
                // A cached response only records the local id and does not call back. Only a
                // network response reaches the callback, and it is compared with whatever
                // mLocFileId the latest cache result left ("" if none).
                if (isCache) {
                    MapVersionData locData = versionItem.getResultObject();
                    mLocFileId = getFileId(locData);
                } else {
                    MapVersionData serverData = versionItem.getResultObject();
                    String serverFileId = getFileId(serverData);
                    callback.onSuccess(mLocFileId, serverFileId);
                }
            }

            // Any failure, cached or network, is reported as success with an empty remote id,
            // which downloadMapDataIfNeed treats as "use the local file".
            @Override
            public void handleFailure(HttpInvokeItem info, boolean isCache) {
                //若获取最新版本失败以本地版本为准。
                callback.onSuccess(mLocFileId, "");
            }
        });
    }

    /**
     * Returns the id of the first entry, or "" when the data, its list, the first entry or its id
     * is missing or empty. A non-empty id is also stored in fileId, so that field holds the last
     * id parsed from either the cache or the server.
     */
    private String getFileId(MapVersionData data) {
        if (data != null) {
            ArrayList<MapVersionInfo> infos = data.getData();
            if (ObjectUtils.isNotEmpty(infos)) {
                MapVersionInfo info = infos.get(0);
                if (info != null) {
                    String fileId = info.getFileId();
                    if (!TextUtils.isEmpty(fileId)) {
                        setFileId(fileId);
                        return fileId;
                    }
                }
            }
        }
        return "";
    }

    /**
     * 加载assets文件夹下面的地图数据
     * @param callback
     */
    public void loadAssetsMapsData(final OnCheckMapVersionCallback callback) {
        // Extraction runs off the main thread, and onPostExecute delivers the result on the main
        // thread. buildMapAssetsFile must already have set the paths; otherwise unAssetsZip throws
        // AndroidRuntimeException, which this catch does not handle.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                boolean isFinish;
                try {
                    //拷贝解压缩assets文件夹下面的地图文件
                    MapFileController.getInstance().unAssetsZip();
                    isFinish = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isFinish = false;
                }
                return isFinish;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                super.onPostExecute(success);
                if(success){
                    // A fixed id is reported for bundled maps, with MapFileController's rootPath
                    // as the folder.
                    String fileId = "Sample-Map";
                    callback.onSuccess(fileId,MapFileController.getInstance().getRootPath());
                }else{
                    callback.onError("");
                }
            }
        }.execute();
    }

    public void checkMapVersion(final String buildingId, final OnCheckMapVersionCallback callback) {
        requestMapNewestVersion(buildingId, new MapsVersionCallback() {
            @Override
            public void onSuccess(String locFileId, String remoteFileId) {
                downloadMapDataIfNeed(locFileId, remoteFileId, callback);
            }
        });
    }

    /**
     * Traced cases: remote "" and local "" fails; remote "" and local "A" uses A; local "A" equal
     * to remote "A" uses A; local "A" with remote "B" downloads B. A chosen id is reported from
     * disk if its folder has files and no download of it is pending; otherwise it is downloaded.
     * locFileId is never null here, because mLocFileId starts as "" and getFileId never returns
     * null.
     */
    private void downloadMapDataIfNeed(String locFileId, String remoteFileId, OnCheckMapVersionCallback callback) {
        if (TextUtils.isEmpty(remoteFileId)) {
            if (!TextUtils.isEmpty(locFileId)) {
                if (isBuildingStorageExists(locFileId)) {
                    callback.onSuccess(locFileId, getFilePath(locFileId));
                } else {
                    downloadMapData(locFileId, callback);
                }
            } else {
                callback.onError("Maps file id is NUll");
            }
        } else {
            if (locFileId.equals(remoteFileId)) {
                if (isBuildingStorageExists(locFileId)) {
                    callback.onSuccess(locFileId, getFilePath(locFileId));
                } else {
                    downloadMapData(locFileId, callback);
                }
            } else {
                downloadMapData(remoteFileId, callback);
            }
        }
    }

    /**
     * Calls buildMapFile, which resets MapFileController's fileId, rootPath and zipPath to this
     * id; later reads of getZipPath rely on that. It throws if no building has been set or the id
     * is empty.
     */
    private String getFilePath(String fileId) {
        MapFileController.getInstance().buildMapFile(fileId);
        return MapFileController.getInstance().getRootPath();
    }

    private boolean isBuildingStorageExists(String fileId) {
        String filePath = getFilePath(fileId);
        // Files still downloading count as absent: the check then waits for that download.
        return isDirectoryNotEmpty(filePath) && !mDownloads.containsKey(MapFileController.getInstance().getZipPath());
    }

    /**
     * listFiles returns null for a missing path or a non-directory, so both count as empty, as
     * does an empty folder.
     */
    private boolean isDirectoryNotEmpty(String filePath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        return files != null && files.length > 0;
    }

    private void downloadMapData(String fileId, final OnCheckMapVersionCallback callback) {

        // Sets the shared paths for this id before zipPath is read, so the key names this file's
        // zip.
        MapFileController.getInstance().buildMapFile(fileId);
        // A check that finds these files downloading (the map screen's and the tracker's) waits
        // for that download rather than writing them again.
        final String zipPath = MapFileController.getInstance().getZipPath();
        if (mDownloads.containsKey(zipPath)) {
            mDownloads.get(zipPath).add(callback);
            return;
        }
        final List<OnCheckMapVersionCallback> callbacks = new ArrayList<>();
        callbacks.add(callback);
        // The list is registered before the download starts, so a check arriving meanwhile joins
        // it instead of starting another.
        mDownloads.put(zipPath, callbacks);

        // mapDownloadUrl comes from the initializer's url(...) call. The file id and path
        // FileLoader reports are passed on unchanged.
        new FileLoader(mapDownloadUrl, fileId, new FileLoader.DownloadListener() {
            @Override
            public void onComplete(String fileId, String filePath) {
                // The entry is removed before the callbacks run, so a callback that starts a new
                // check for the same zip finds the files or begins a fresh download instead of
                // joining a finished list.
                mDownloads.remove(zipPath);
                for (OnCheckMapVersionCallback each : callbacks) {
                    each.onSuccess(fileId, filePath);
                }
            }

            @Override
            public void onFailure(String msg) {
                mDownloads.remove(zipPath);
                for (OnCheckMapVersionCallback each : callbacks) {
                    each.onError(msg);
                }
            }
        });
    }

    /**
     * Locks on HttpFactory.class rather than this class. The field is volatile so the unlocked
     * first check sees a fully created engine.
     */
    private static HttpEngine getMapCheckHttpEngine() {
        if (mapCheckHttpEngine == null) {
            synchronized (HttpFactory.class) {
                if (mapCheckHttpEngine == null) {
                    mapCheckHttpEngine = new HttpEngine(Global.getContext(), HttpFactory.serverUrl(mVersionUrl));
                }
            }
        }
        return mapCheckHttpEngine;
    }

    /**
     * Receives the cached id and the server id; the server id is "" when the request failed.
     */
    public interface MapsVersionCallback {
        void onSuccess(String locFileId, String remoteFileId);
    }

    public interface OnCheckMapVersionCallback {
        void onSuccess(String fileId, String defaultLocalPath);

        void onError(String message);
    }

}
