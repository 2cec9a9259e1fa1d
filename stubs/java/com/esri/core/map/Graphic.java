package com.esri.core.map;

import com.esri.core.geometry.Point;

/**
 * Stand-in for the ArcGIS Runtime graphic: a geometry drawn with a symbol on a graphics layer.
 * The stand-in map view draws no graphics, so it keeps neither.
 */
public class Graphic {

    public Graphic(Point geometry, Object symbol) {
    }
}
