package com.esri.android.map;

/**
 * Stand-in for the ArcGIS Runtime callout (the pop-up bubble of a map view). The stand-in map
 * view never opens one, so hiding it has nothing to do.
 */
public class Callout {

    public void hide() {
    }
}
