package com.milatro.maps.datamodel;

/**
 * One map version: the id of the map file to download.
 */
public class MapVersionInfo {
    private String fileId;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
