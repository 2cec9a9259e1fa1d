/*
 * Holds the shared map-file state for one building: the building's storage, the current map file
 * id, the folder maps are extracted into and the zip to extract. setBuildingId must come first,
 * because it creates the storage that buildMapFile and buildMapAssetsFile derive rootPath from.
 * Those two calls then fix zipPath, and unZip or unAssetsZip extract zipPath into rootPath. One
 * instance is shared through getInstance, so every caller reads and overwrites the same paths, and
 * the last build call or setRootPath decides what the getters return.
 */
package com.milatro.maps;

import android.common.Storage;
import android.common.UrlUtility;
import android.common.xutlis.Global;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.utils.ZipUtil;

import java.io.IOException;

public class MapFileController {
    private static final String MAP_PARAM = "maps";

    private PlaceInfoItem mPlaceInfoItem;
    private Storage mapStorage;
    private String mBuildingId = "";
    private String mCityId = "";
    private String mFileId = "";
    private String rootPath = "";//地图存储的文件夹路径
    private String zipPath = "";//要解压的Zip文件路径
    private String mapDataPath = "";

    /**
     * Volatile so that a thread reading it outside the lock in getInstance sees a fully
     * constructed instance.
     */
    private static volatile MapFileController Instance = null;

    private MapFileController(){
    }

    public static MapFileController getInstance() {
        // Double-checked lazy creation: the local copy saves a second volatile read on the common
        // path, and the check is repeated inside the lock so two racing threads create only one
        // instance.
        MapFileController localInstance = Instance;
        if (localInstance == null) {
            synchronized (MapFileController.class) {
                localInstance = Instance;
                if (localInstance == null) {
                    Instance = localInstance = new MapFileController();
                }
            }
        }
        return localInstance;
    }

    /**
     * 城市ID
     * @param cityId
     */
    public void setCityId(String cityId) {
        this.mCityId = cityId;
    }

    /**
     * 获取城市ID
     * @return
     */
    public String getCityId(){
        return mCityId;
    }

    /**
     * 设置PlaceInfoItem
     * @param placeInfoItem
     */
    public void setPlaceInfoItem(PlaceInfoItem placeInfoItem) {
        this.mPlaceInfoItem = placeInfoItem;
    }

    public PlaceInfoItem getPlaceInfoItem(){
        return mPlaceInfoItem;
    }

    public String getBuildingId(){
        return mBuildingId;
    }

    /**
     * 设置BuildingId
     * @param buildingId
     */
    public void setBuildingId(String buildingId) {
        this.mBuildingId = buildingId;
        // Each building gets its own sub-storage, and changing the building replaces it. rootPath
        // and zipPath keep their old values until a build call runs again.
        this.mapStorage = Storage.getAppStorage().createSubStorage(mBuildingId);
    }

    public String getFileId(){
        return mFileId;
    }

    public String getPoiPath(String cityId, String buildingId){
        StringBuffer poiPath = new StringBuffer();
        // Example: rootPath "/m", cityId "c1" and buildingId "b7" give "/m/c1/b7/{0}_POI.db". The
        // {0} placeholder is left for UrlUtility.format, which receives buildingId as its
        // argument. The result follows rootPath, so it reflects the latest build call or
        // setRootPath.
        poiPath.append(rootPath).append("/").append(cityId).append("/").append(buildingId).append("/");
        poiPath.append("{0}_POI.db");
        String path = poiPath.toString();
        return UrlUtility.format(path, buildingId);
    }

    /**
     * 构造Maps 地图文件以及Zip，
     *
     * @param fileId:服务器Maps的fileName
     */
    public void buildMapFile(String fileId) {

        // Both a file id and the building storage are required, so calling this before
        // setBuildingId throws here.
        if (TextUtils.isEmpty(fileId) || mapStorage == null) {
            throw new AndroidRuntimeException("File Id is NULL or MapStorage is NULL");
        }
        this.mFileId = fileId;
        // The map folder is named after the file id inside the building's storage, and the zip
        // lives inside that folder: fileId "f1" gives zipPath rootPath + "/f1.zip".
        this.rootPath = mapStorage.buildInternalPath(fileId);//在buildingId存储目录下创建fileId地图文件夹
        this.zipPath = rootPath + "/" + fileId + ".zip";//要解压的Zip文件路径
    }

    /**
     * 从assets文件夹下构建文件
     */
    public void buildMapAssetsFile(String assetName, String fileId){
        this.mFileId = fileId;
        // Extraction goes straight into the building's storage folder. mapStorage is not checked
        // here, so setBuildingId must already have run. zipPath is an asset name plus ".zip", not
        // a file path, and fileId is stored but used in no path.
        this.rootPath = mapStorage.buildInternalPath("");//buildingId存储目录
        this.zipPath = assetName + ".zip";//要解压的Zip文件路径
    }


    /**
     * maps路径
     * @return
     */
    public String getRootPath() {
        return rootPath;
    }

    /**
     * MapsInitializer overwrites this after setting up the map environment, so later getters and
     * getPoiPath use that folder.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }


    /**
     * zip路径
     *
     * @return
     */
    public String getZipPath() {
        return zipPath;
    }

    public void setZipPath(String zipPath) {
        this.zipPath = zipPath;
    }

    /**
     * 解压缩zipPath指向的zip文件，解压路径是rootPath
     */
    public void unZip() throws IOException {
        // An IOException from extraction is printed and passed on, so the caller can report
        // failure. The empty-path checks throw AndroidRuntimeException, which this catch does not
        // cover.
        try {
            if (TextUtils.isEmpty(zipPath)) {
                throw new AndroidRuntimeException("ZipPath is NULL ");
            }

            if (TextUtils.isEmpty(rootPath)) {
                throw new AndroidRuntimeException("RootPath is NULL");
            }

            ZipUtil.unzip(zipPath, rootPath);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * 解压assets文件夹下的Maps zip文件
     * @throws IOException
     */
    public void unAssetsZip() throws IOException {

        // Same preconditions as unZip. Both paths come from buildMapAssetsFile, and the asset is
        // read through the global application context.
        if (TextUtils.isEmpty(zipPath)) {
            throw new AndroidRuntimeException("ZipPath is NULL ");
        }

        if (TextUtils.isEmpty(rootPath)) {
            throw new AndroidRuntimeException("RootPath is NULL");
        }

        ZipUtil.unAssetsZip(Global.getContext(), zipPath, rootPath, true);
    }
}
