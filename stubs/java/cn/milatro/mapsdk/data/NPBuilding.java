package cn.milatro.mapsdk.data;

import java.io.File;

/**
 * Stand-in for the map SDK's building: its ids and the folder of its unzipped map files
 * (Building.csv, Floors.csv, Places.csv, Connectors.csv, RenderingScheme.csv, beacon file, POI db).
 */
public class NPBuilding {
    private final String cityId;
    private final String buildingId;
    private final File directory;

    public NPBuilding(String cityId, String buildingId, File directory) {
        this.cityId = cityId;
        this.buildingId = buildingId;
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
