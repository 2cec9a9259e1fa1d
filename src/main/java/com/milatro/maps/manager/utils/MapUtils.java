package com.milatro.maps.manager.utils;

import android.content.Context;

import cn.milatro.mapsdk.data.NPBuilding;
import cn.milatro.mapsdk.data.NPMapInfo;

import com.milatro.maps.MapFileController;
import com.milatro.maps.entity.PlaceInfoItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a building's unzipped map folder, <root>/<cityId>/<buildingId>/ under the map root of
 * MapFileController: Building.csv (building_id, city_id, name_en, name_tc), Floors.csv (floor,
 * name, xmin, ymin, xmax, ymax) and the beacon file <buildingId>_Beacon.csv.
 */
public class MapUtils {

    /**
     * The floors in file order, or null when the folder has no floor file.
     */
    public static List<NPMapInfo> generateMapInfoList(Context context, PlaceInfoItem placeInfoItem) {
        List<String[]> rows = readRows(new File(buildingDirectory(placeInfoItem), "Floors.csv"));
        if (rows == null) {
            return null;
        }
        List<NPMapInfo> mapInfos = new ArrayList<>();
        for (String[] r : rows) {
            mapInfos.add(new NPMapInfo(Integer.parseInt(r[0].trim()), r[1], Double.parseDouble(r[2]),
                    Double.parseDouble(r[3]), Double.parseDouble(r[4]), Double.parseDouble(r[5])));
        }
        return mapInfos;
    }

    /**
     * The building, or null when the folder has no building file for it.
     */
    public static NPBuilding generateBuilding(Context context, PlaceInfoItem placeInfoItem) {
        File directory = buildingDirectory(placeInfoItem);
        List<String[]> rows = readRows(new File(directory, "Building.csv"));
        if (rows == null) {
            return null;
        }
        for (String[] r : rows) {
            if (r[0].equals(placeInfoItem.getBuildingId())) {
                return new NPBuilding(directory);
            }
        }
        return null;
    }

    public static String generateBeaconDBPath(PlaceInfoItem placeInfoItem) {
        return new File(buildingDirectory(placeInfoItem), placeInfoItem.getBuildingId() + "_Beacon.csv").getPath();
    }

    private static File buildingDirectory(PlaceInfoItem placeInfoItem) {
        return new File(MapFileController.getInstance().getRootPath() + "/" + placeInfoItem.getCityId() + "/" + placeInfoItem.getBuildingId());
    }

    /**
     * The rows after the header line, or null when the file cannot be read.
     */
    private static List<String[]> readRows(File file) {
        if (!file.isFile()) {
            return null;
        }
        List<String[]> rows = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
            try {
                String line = reader.readLine();
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        rows.add(line.split(",", -1));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return null;
        }
        return rows;
    }
}
