package cn.milatro.mapsdk.route;

import cn.milatro.mapsdk.data.NPMapInfo;

import com.esri.core.geometry.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the map SDK's route part: the stretch of a route on one floor, a polyline of
 * straight legs with one hint per leg, linked to the parts before and after it.
 */
public class NPRoutePart {
    private final NPMapInfo mapInfo;
    private final List<Point> points;
    private final List<NPDirectionalHint> hints = new ArrayList<>();
    private NPRoutePart previousPart;
    private NPRoutePart nextPart;

    NPRoutePart(NPMapInfo mapInfo, List<Point> points) {
        this.mapInfo = mapInfo;
        this.points = points;
        for (int i = 0; i + 1 < points.size(); i++) {
            NPDirectionalHint hint = new NPDirectionalHint(points.get(i), points.get(i + 1), 0);
            hint.setRoutePart(this);
            hints.add(hint);
        }
    }

    public NPMapInfo getMapInfo() {
        return mapInfo;
    }

    public NPRoutePart getNextPart() {
        return nextPart;
    }

    public NPRoutePart getPreviousPart() {
        return previousPart;
    }

    public Point getFirstPoint() {
        return points.get(0);
    }

    public Point getLastPoint() {
        return points.get(points.size() - 1);
    }

    void linkAfter(NPRoutePart previous) {
        previousPart = previous;
        previous.nextPart = this;
    }

    List<NPDirectionalHint> getHints() {
        return Collections.unmodifiableList(hints);
    }

    double getLength() {
        double length = 0;
        for (NPDirectionalHint hint : hints) {
            length += hint.getDistance();
        }
        return length;
    }
}
