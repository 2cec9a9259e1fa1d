/*
 * Holds the parsed answer of a map version request; each entry of data names one map file.
 */
package com.milatro.maps.datamodel;

import java.util.ArrayList;

/**
 * Answer of GetCurrentMapVersion: {"data":[{"fileId":"..."}]}.
 */
public class MapVersionData {
    private ArrayList<MapVersionInfo> data;

    public ArrayList<MapVersionInfo> getData() {
        return data;
    }

    public void setData(ArrayList<MapVersionInfo> data) {
        this.data = data;
    }
}
