package com.esri.android.map;

import android.view.View;

import com.esri.core.map.Graphic;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ArcGIS Runtime graphics layer: the graphics added to it, which the map view it
 * is added to draws, redrawing on each change.
 */
public class GraphicsLayer {
    private final List<Graphic> graphics = new CopyOnWriteArrayList<>();
    private volatile View mapView;

    /** Set by the map view the layer is added to. */
    public void setMapView(View mapView) {
        this.mapView = mapView;
    }

    public void addGraphic(Graphic graphic) {
        graphics.add(graphic);
        redraw();
    }

    public void removeAll() {
        graphics.clear();
        redraw();
    }

    public List<Graphic> getGraphics() {
        return graphics;
    }

    private void redraw() {
        View view = mapView;
        if (view != null) {
            view.postInvalidate();
        }
    }
}
