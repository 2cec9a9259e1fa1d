package cn.milatro.mapsdk.route;

import com.esri.core.geometry.Point;

/**
 * Stand-in for the map SDK's directional hint: one straight leg of a route, from its start point
 * to its end point, with the heading of the leg before it (degrees, 0 = +y, clockwise).
 */
public class NPDirectionalHint {
    private final Point startPoint;
    private final Point endPoint;
    private final double previousAngle;
    private NPRoutePart routePart;

    public NPDirectionalHint(Point start, Point next, double previousAngle) {
        this.startPoint = start;
        this.endPoint = next;
        this.previousAngle = previousAngle;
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

    /**
     * Heading of this leg, degrees clockwise from +y.
     */
    public double getCurrentAngle() {
        return headingOf(startPoint, endPoint);
    }

    static double headingOf(Point from, Point to) {
        double angle = Math.toDegrees(Math.atan2(to.getX() - from.getX(), to.getY() - from.getY()));
        return angle < 0 ? angle + 360 : angle;
    }
}
