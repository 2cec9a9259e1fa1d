package cn.milatro.mapsdk.route;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.data.NPBuilding;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.datamanager.NPMapFileManager;

import com.esri.core.geometry.Point;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the map SDK's route manager (an online route task in the real SDK). It solves a
 * route on its own thread from the building's map files: a straight leg on each floor and, between
 * floors, the connector (lift, stairs; Connectors.csv: id, floor, x, y) that serves both floors
 * with the shortest walk. One part per floor. Results and failures go to the listener on the
 * solving thread.
 */
public class NPRouteManager {

    public interface NPRouteManagerListener {
        void didRetrieveDefaultRouteTaskParameters(NPRouteManager manager);

        void didFailRetrieveDefaultRouteTaskParametersWithError(NPRouteManager manager, Exception error);

        void didSolveRouteWithResult(NPRouteManager manager, NPRouteResult result);

        void didFailSolveRouteWithError(NPRouteManager manager, Exception error);
    }

    private final File directory;
    private final List<NPMapInfo> mapInfos;
    private volatile NPRouteManagerListener listener;
    /** Connector id -> floor -> position; read once, the route task's parameters. */
    private Map<String, Map<Integer, Point>> connectors;

    public NPRouteManager(NPBuilding building, List<NPMapInfo> mapInfos) {
        this.directory = building.getDirectory();
        this.mapInfos = mapInfos;
    }

    public void setRouteManagerListener(NPRouteManagerListener listener) {
        this.listener = listener;
    }

    public void requestRoute(final NPLocalPoint start, final NPLocalPoint end) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                NPRouteManagerListener l = listener;
                if (!loadParameters(l)) {
                    return;
                }
                NPRouteResult result;
                try {
                    result = solve(start, end);
                } catch (Exception e) {
                    if (l != null) {
                        l.didFailSolveRouteWithError(NPRouteManager.this, e);
                    }
                    return;
                }
                if (l != null) {
                    l.didSolveRouteWithResult(NPRouteManager.this, result);
                }
            }
        }, "NPRouteManager").start();
    }

    private synchronized boolean loadParameters(NPRouteManagerListener l) {
        if (connectors == null) {
            Map<String, Map<Integer, Point>> read = new HashMap<>();
            for (String[] r : NPMapFileManager.readTable(new File(directory, "Connectors.csv"))) {
                Map<Integer, Point> floors = read.get(r[0]);
                if (floors == null) {
                    floors = new HashMap<>();
                    read.put(r[0], floors);
                }
                floors.put(Integer.parseInt(r[1].trim()), new Point(Double.parseDouble(r[2]), Double.parseDouble(r[3])));
            }
            if (read.isEmpty()) {
                if (l != null) {
                    l.didFailRetrieveDefaultRouteTaskParametersWithError(this, new IllegalStateException("no connectors in " + directory));
                }
                return false;
            }
            connectors = read;
            if (l != null) {
                l.didRetrieveDefaultRouteTaskParameters(this);
            }
        }
        return true;
    }

    private NPRouteResult solve(NPLocalPoint start, NPLocalPoint end) {
        NPMapInfo startFloor = mapInfo(start.getFloor());
        NPMapInfo endFloor = mapInfo(end.getFloor());
        Point from = new Point(start.getX(), start.getY());
        Point to = new Point(end.getX(), end.getY());
        List<NPRoutePart> parts = new ArrayList<>();
        if (startFloor == endFloor) {
            parts.add(new NPRoutePart(startFloor, legs(from, to)));
            return new NPRouteResult(parts);
        }
        Point[] best = null;
        double bestLength = Double.MAX_VALUE;
        for (Map<Integer, Point> floors : connectors.values()) {
            Point a = floors.get(start.getFloor());
            Point b = floors.get(end.getFloor());
            if (a != null && b != null) {
                double length = Math.hypot(a.getX() - from.getX(), a.getY() - from.getY())
                        + Math.hypot(to.getX() - b.getX(), to.getY() - b.getY());
                if (length < bestLength) {
                    bestLength = length;
                    best = new Point[]{a, b};
                }
            }
        }
        if (best == null) {
            throw new IllegalStateException("no connector between floors " + start.getFloor() + " and " + end.getFloor());
        }
        NPRoutePart first = new NPRoutePart(startFloor, legs(from, best[0]));
        NPRoutePart second = new NPRoutePart(endFloor, legs(best[1], to));
        second.linkAfter(first);
        parts.add(first);
        parts.add(second);
        return new NPRouteResult(parts);
    }

    private static List<Point> legs(Point from, Point to) {
        List<Point> points = new ArrayList<>();
        points.add(from);
        points.add(to);
        return points;
    }

    private NPMapInfo mapInfo(int floor) {
        for (NPMapInfo info : mapInfos) {
            if (info.getFloorNumber() == floor) {
                return info;
            }
        }
        throw new IllegalArgumentException("no floor " + floor);
    }
}
