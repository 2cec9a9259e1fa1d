package cn.milatro.mapsdk.data;

import java.io.File;

/**
 * Stand-in for the map SDK's building: the folder of its unzipped map files
 * (Building.csv, Floors.csv, Places.csv, Connectors.csv, RenderingScheme.csv, beacon file, POI db).
 */
public class NPBuilding {
    private final File directory;

    public NPBuilding(File directory) {
        this.directory = directory;
    }

    public File getDirectory() {
        return directory;
    }
}
