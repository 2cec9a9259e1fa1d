package com.esri.android.map;

import com.esri.core.map.Graphic;

/**
 * Stand-in for the ArcGIS Runtime graphics layer. The stand-in map view draws no graphics, so the
 * layer keeps none.
 */
public class GraphicsLayer {

    public void addGraphic(Graphic graphic) {
    }

    public void removeAll() {
    }
}
