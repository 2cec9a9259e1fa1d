package cn.milatro.mapsdk.route;

import com.esri.core.geometry.Point;

/**
 * Stand-in for the map SDK's directional hint: one straight leg of a route, from its start point
 * to its end point. The screens work out turns from the points, so the heading of the leg before
 * it, which the constructor takes, is not kept.
 */
public class NPDirectionalHint {
    private final Point startPoint;
    private final Point endPoint;
    private NPRoutePart routePart;

    public NPDirectionalHint(Point start, Point next, double previousAngle) {
        this.startPoint = start;
        this.endPoint = next;
    }

    public Point getStartPoint() {
        return startPoint;
    }

    public Point getEndPoint() {
        return endPoint;
    }

    public NPRoutePart getRoutePart() {
        return routePart;
    }

    void setRoutePart(NPRoutePart routePart) {
        this.routePart = routePart;
    }

    /**
     * Length of the leg in metres.
     */
    public double getDistance() {
        return Math.hypot(endPoint.getX() - startPoint.getX(), endPoint.getY() - startPoint.getY());
    }
}
