/*
 * Tracks a bounding box: initialize sets it, eat widens it to cover each point, and offset pads
 * it.
 */
package com.milatro.maps.datamodel;

import com.esri.core.geometry.Point;

/**
 * A box in map units that grows to take in points.
 */
public class NPLocalRegion {
    private double xmin;
    private double ymin;
    private double xmax;
    private double ymax;

    /**
     * Call this first: the fields start at 0, so eating points without it would keep the origin in
     * the box.
     */
    public void initialize(double xmin, double ymin, double xmax, double ymax) {
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
    }

    public void eat(Point point) {
        xmin = Math.min(xmin, point.getX());
        ymin = Math.min(ymin, point.getY());
        xmax = Math.max(xmax, point.getX());
        ymax = Math.max(ymax, point.getY());
    }

    /**
     * Grows each side by the offset.
     */
    public void offset(int offset) {
        // For example, x 10..20 with offset 5 becomes 5..25; a negative offset shrinks the box.
        xmin -= offset;
        ymin -= offset;
        xmax += offset;
        ymax += offset;
    }

    public double getXmin() {
        return xmin;
    }

    public double getYmin() {
        return ymin;
    }

    public double getXmax() {
        return xmax;
    }

    public double getYmax() {
        return ymax;
    }
}
