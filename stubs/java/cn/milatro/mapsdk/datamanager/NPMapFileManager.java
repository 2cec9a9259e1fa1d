package cn.milatro.mapsdk.datamanager;

import cn.milatro.mapsdk.data.NPBuilding;
import cn.milatro.mapsdk.poi.NPPoi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map SDK's map-file manager: names the files of a building's unzipped map
 * folder and reads them. The files are comma-separated tables with a header line.
 */
public class NPMapFileManager {

    public static String getRenderingScheme(NPBuilding building) {
        return new File(building.getDirectory(), "RenderingScheme.csv").getPath();
    }

    /**
     * Rows of a table file without its header; an empty list when the file cannot be read.
     */
    public static List<String[]> readTable(File file) {
        List<String[]> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                if (line.trim().length() > 0) {
                    rows.add(line.split(",", -1));
                }
            }
        } catch (IOException e) {
            rows.clear();
        }
        return rows;
    }

    /**
     * Every place of the building (Places.csv: poi_id, floor, layer 1 room / 2 asset / 3 facility,
     * category_id, color, name_en, name_tc, name_chs, xmin, ymin, xmax, ymax, label_x, label_y).
     */
    public static List<NPPoi> readPois(NPBuilding building) {
        List<NPPoi> pois = new ArrayList<>();
        for (String[] r : readTable(new File(building.getDirectory(), "Places.csv"))) {
            NPPoi.POI_LAYER layer = NPPoi.POI_LAYER.values()[Integer.parseInt(r[2].trim()) - 1];
            pois.add(new NPPoi(r[0], r[3], layer, Integer.parseInt(r[1].trim()), r[5], r[6], r[7],
                    Double.parseDouble(r[8]), Double.parseDouble(r[9]), Double.parseDouble(r[10]),
                    Double.parseDouble(r[11]), Double.parseDouble(r[12]), Double.parseDouble(r[13])));
        }
        return pois;
    }
}
