/*
 * Sets up the map SDK for one building, either from a zip bundled in assets or from files checked
 * against and downloaded from the version server. The Builder setters for building id and URLs
 * write straight into the shared MapFileController and MapVersionController singletons when
 * called. Theme, language, zip name and listener stay in the builder until build, which picks the
 * assets path when a zip name was given and the version-check path otherwise. Both paths end in
 * initEnvironment, which points the SDK at the map folder and stores that folder back as
 * MapFileController's rootPath, and then notify the listener.
 */
package com.milatro.maps;

import android.text.TextUtils;

import cn.milatro.mapsdk.NPMapEnvironment;
import cn.milatro.mapsdk.NPMapLanguage;

import java.io.File;

public final class MapsInitializer {
    private static String mZipName;

    public static final class Builder {

        private String theme; //地图皮肤
        private NPMapLanguage language;
        private String zipName = ""; //如果是离线包，读取assets文件夹下的zip文件
        private MapFileController mController;
        /**
         * Required: both initialization paths call it without a null check.
         */
        private OnMapInitListener mInitListener;

        public Builder() {
            mController = MapFileController.getInstance();
        }

        public Builder buildingId(String buildingId) {
            mController.setBuildingId(buildingId);
            return this;
        }

        public Builder theme(String theme) {
            this.theme = theme;
            return this;
        }

        public Builder language(NPMapLanguage language) {
            this.language = language;
            return this;
        }

        public Builder listener(OnMapInitListener listener) {
            this.mInitListener = listener;
            return this;
        }

        public Builder url(String versionUrl, String downloadUrl) {
            MapVersionController.getInstance().setMapsVersionCheckUrl(versionUrl);
            MapVersionController.getInstance().setMapsDownloadUrl(downloadUrl);
            return this;
        }

        /**
         * 如果不需要版本更新，只指定下载地图地址
         * @param downloadUrl
         * @return
         */
        public Builder url(String downloadUrl){
            MapVersionController.getInstance().setMapsDownloadUrl(downloadUrl);
            return this;
        }

        /**
         * 设置要解压的assets文件夹下的ZipName
         * @param zipName
         * @return
         */
        public Builder assetsZipName(String zipName){
            this.zipName = zipName;
            return this;
        }

        public void build() {
            // The building id must already be set through buildingId(), because every path below
            // builds folders from the building storage.
            if (TextUtils.isEmpty(mController.getBuildingId())) {
                throw new IllegalArgumentException("BuildingId is Null");
            }

            if(!TextUtils.isEmpty(zipName)){
                //如果zipName不为空，进行本地化操作
                localization(Builder.this);
            }else {
                //进行版本更新操作
                initialize(Builder.this);
            }
        }
    }

    /**
     * Does its work only when zipName is empty or differs from mZipName; otherwise nothing happens
     * and the listener is never called. The theme serves as both the file id and the subfolder
     * name: building folder "/b" and theme "dark" give targetPath "/b/dark".
     */
    private synchronized static void localization(final Builder builder) {
        String zipName = builder.zipName;
        if (TextUtils.isEmpty(zipName)
                || !zipName.equals(mZipName)) {
            //复制解压缩的文件到包目录下，
            MapFileController.getInstance().buildMapAssetsFile(builder.zipName,builder.theme);
            String rootPath = MapFileController.getInstance().getRootPath();//地图主数据目录
            final String targetPath = rootPath  + File.separator + builder.theme;
            File file = new File(targetPath);
            // An existing theme folder skips extraction, and the listener is then called
            // synchronously with "", whereas a fresh extraction reports targetPath.
            if(file.exists()){
                //父文件夹下存在当前地图主题
                initEnvironment(builder.language,targetPath);
                builder.mInitListener.onInitFinish("");
                return;
            }
            // Completes on the main thread after the background extraction, long after the
            // synchronized lock is released, so the lock does not cover this callback.
            MapVersionController.getInstance().loadAssetsMapsData(new MapVersionController.OnCheckMapVersionCallback() {
                @Override
                public void onSuccess(String fileId, String defaultLocalPath) {
                    initEnvironment(builder.language, targetPath);
                    builder.mInitListener.onInitFinish(targetPath);
                }

                @Override
                public void onError(String message) {
                    builder.mInitListener.onInitFailure();
                }
            });
        }
    }

    /**
     * The synchronized lock covers only starting the check; the callback runs later, when the
     * network request and any download finish.
     */
    private static synchronized void initialize(final Builder builder) {
        String buildingId = MapFileController.getInstance().getBuildingId();
        MapVersionController.getInstance().checkMapVersion(buildingId, new MapVersionController.OnCheckMapVersionCallback() {
            @Override
            public void onSuccess(String fileId, String defaultLocalPath) {
                // Reads rootPath instead of defaultLocalPath, because the check set it through
                // buildMapFile for the chosen id.
                String rootPath = MapFileController.getInstance().getRootPath();//地图主数据目录
                initEnvironment(builder.language,rootPath);
                builder.mInitListener.onInitFinish(fileId);
            }

            @Override
            public void onError(String message) {
                builder.mInitListener.onInitFailure();
            }
        });
    }

    private static void initEnvironment(NPMapLanguage language, String rootPath){
        NPMapEnvironment.initMapEnvironment();
        // A missing language falls back to English. On the assets path, writing rootPath back
        // replaces the building folder set by buildMapAssetsFile with the theme folder.
        NPMapEnvironment.setMapLanguage(language == null ? NPMapLanguage.NPEnglish : language);
        NPMapEnvironment.setRootDirectoryForMapFiles(rootPath);
        MapFileController.getInstance().setRootPath(rootPath);
    }

    public interface OnMapInitListener {
        void onInitFinish(String fileId);

        void onInitFailure();
    }

}
