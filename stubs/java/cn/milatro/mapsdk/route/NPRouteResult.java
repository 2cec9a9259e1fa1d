package cn.milatro.mapsdk.route;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.NPMapView;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map SDK's solved route: its parts in walking order, one per floor, each with
 * its hints (the same hint objects on every call), and the geometry questions the screens ask
 * about it. Lengths are in metres.
 */
public class NPRouteResult {
    private final List<NPRoutePart> parts;

    NPRouteResult(List<NPRoutePart> parts) {
        this.parts = Collections.unmodifiableList(parts);
    }

    public List<NPRoutePart> getAllRoutePartArray() {
        return parts;
    }

    /**
     * The parts on that floor, or null when the route does not touch it.
     */
    public List<NPRoutePart> getRoutePartsOnFloor(int floor) {
        List<NPRoutePart> onFloor = new ArrayList<>();
        for (NPRoutePart part : parts) {
            if (part.getMapInfo().getFloorNumber() == floor) {
                onFloor.add(part);
            }
        }
        return onFloor.isEmpty() ? null : onFloor;
    }

    public List<NPDirectionalHint> getRouteDirectionalHint(NPRoutePart part) {
        return part == null ? null : part.getHints();
    }

    /**
     * The part on the point's floor that passes closest to it; null when none is on that floor.
     */
    public NPRoutePart getNearestRoutePart(NPLocalPoint point) {
        NPRoutePart found = null;
        double best = Double.MAX_VALUE;
        for (NPRoutePart part : parts) {
            if (part.getMapInfo().getFloorNumber() != point.getFloor()) {
                continue;
            }
            for (NPDirectionalHint hint : part.getHints()) {
                double d = distance(nearestOnLeg(hint, point), point);
                if (d < best) {
                    best = d;
                    found = part;
                }
            }
        }
        return found;
    }

    public NPDirectionalHint getDirectionalHintForLocationFromHints(NPLocalPoint point, List<NPDirectionalHint> hints) {
        NPDirectionalHint found = null;
        double best = Double.MAX_VALUE;
        for (NPDirectionalHint hint : hints) {
            double d = distance(nearestOnLeg(hint, point), point);
            if (d < best) {
                best = d;
                found = hint;
            }
        }
        return found;
    }

    /**
     * True when the point is farther than maxDistance from every leg on its floor.
     */
    public boolean isDeviatingFromRoute(NPLocalPoint point, double maxDistance) {
        NPLocalPoint nearest = getNearestPointFromRoute(point, null);
        return nearest == null || distance(new Point(nearest.getX(), nearest.getY()), point) > maxDistance;
    }

    public double getTotalDistance() {
        double total = 0;
        for (NPRoutePart part : parts) {
            total += part.getLength();
        }
        return total;
    }

    /**
     * The point of the route on the point's floor closest to it; null when the route does not
     * touch that floor.
     */
    public NPLocalPoint getNearestPointFromRoute(NPLocalPoint point, NPMapView mapView) {
        Point found = null;
        double best = Double.MAX_VALUE;
        for (NPRoutePart part : parts) {
            if (part.getMapInfo().getFloorNumber() != point.getFloor()) {
                continue;
            }
            for (NPDirectionalHint hint : part.getHints()) {
                Point p = nearestOnLeg(hint, point);
                double d = distance(p, point);
                if (d < best) {
                    best = d;
                    found = p;
                }
            }
        }
        return found == null ? null : new NPLocalPoint(found.getX(), found.getY(), point.getFloor());
    }

    private static Point nearestOnLeg(NPDirectionalHint hint, NPLocalPoint p) {
        Point a = hint.getStartPoint();
        Point b = hint.getEndPoint();
        double dx = b.getX() - a.getX();
        double dy = b.getY() - a.getY();
        double len2 = dx * dx + dy * dy;
        double t = len2 == 0 ? 0 : ((p.getX() - a.getX()) * dx + (p.getY() - a.getY()) * dy) / len2;
        t = Math.max(0, Math.min(1, t));
        return new Point(a.getX() + t * dx, a.getY() + t * dy);
    }

    private static double distance(Point a, NPLocalPoint b) {
        return Math.hypot(a.getX() - b.getX(), a.getY() - b.getY());
    }
}
