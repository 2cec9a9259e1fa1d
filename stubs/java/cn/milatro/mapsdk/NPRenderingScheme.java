package cn.milatro.mapsdk;

import android.content.Context;
import android.graphics.Color;

import cn.milatro.mapsdk.datamanager.NPMapFileManager;
import cn.milatro.mapsdk.poi.NPPoi;

import java.io.File;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the map SDK's rendering scheme: the fill colour of each place layer, read from the
 * scheme file (RenderingScheme.csv: layer 1 room / 2 asset / 3 facility, colour as #RRGGBB).
 */
public class NPRenderingScheme {
    private final Map<NPPoi.POI_LAYER, Integer> fills = new EnumMap<>(NPPoi.POI_LAYER.class);

    public NPRenderingScheme(Context context, String schemePath) {
        for (String[] r : NPMapFileManager.readTable(new File(schemePath))) {
            fills.put(NPPoi.POI_LAYER.values()[Integer.parseInt(r[0].trim()) - 1], Color.parseColor(r[1].trim()));
        }
    }

    public int getFillColor(NPPoi.POI_LAYER layer) {
        Integer color = fills.get(layer);
        return color == null ? Color.LTGRAY : color;
    }
}
