package com.esri.core.geometry;

import java.io.Serializable;

/**
 * Stand-in for the ArcGIS Runtime point geometry: a map point in map units (metres here).
 * Serializable only, as the screens hand it on as an intent extra.
 */
public class Point implements Serializable {
    private double x;
    private double y;

    public Point() {
    }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }

    public void setX(double x) {
        this.x = x;
    }

    public void setY(double y) {
        this.y = y;
    }
}
