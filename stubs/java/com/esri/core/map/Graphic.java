package com.esri.core.map;

import com.esri.core.geometry.Point;

/**
 * Stand-in for the ArcGIS Runtime graphic: a geometry drawn with a symbol on a graphics layer.
 */
public class Graphic {
    private final Point geometry;
    private final Object symbol;

    public Graphic(Point geometry, Object symbol) {
        this.geometry = geometry;
        this.symbol = symbol;
    }

    public Point getGeometry() {
        return geometry;
    }

    public Object getSymbol() {
        return symbol;
    }
}
