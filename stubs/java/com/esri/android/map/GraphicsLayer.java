package com.esri.android.map;

import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ArcGIS Runtime graphics layer: keeps the graphics added to it, in order.
 */
public class GraphicsLayer {
    private final List<Graphic> graphics = new ArrayList<>();

    public synchronized int addGraphic(Graphic graphic) {
        graphics.add(graphic);
        return graphics.size() - 1;
    }

    public synchronized void removeAll() {
        graphics.clear();
    }
}
