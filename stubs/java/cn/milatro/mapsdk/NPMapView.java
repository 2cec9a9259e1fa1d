package cn.milatro.mapsdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.data.NPBuilding;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.datamanager.NPMapFileManager;
import cn.milatro.mapsdk.entity.NPPictureMarkerSymbol;
import cn.milatro.mapsdk.poi.NPPoi;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRoutePart;
import cn.milatro.mapsdk.route.NPRouteResult;

import com.esri.android.map.Callout;
import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the map SDK's indoor map view (an ArcGIS map view underneath). It keeps the current
 * floor, the shown extent (centre and resolution in map units per pixel), the highlighted places,
 * the shown location, the shown route, its graphics layers, its mode and its rotation; it finds
 * places under or near a point from the building's map files. It draws the floor's places as plain
 * boxes with their names, the route's legs on that floor as lines, and the layers' graphics and the
 * location with their picture symbols, all turned by the map's rotation. Until the app sets a mode
 * the map turns with the device's heading; setting one turns it north up, and after that only the
 * route rotation turns it. Listeners are called on the UI thread: onFinishLoadingFloor after
 * setFloor, onClickAtPoint with the map point of a tap, mapViewDidZoomed after a zoom.
 */
public class NPMapView extends View {

    public interface NPMapViewListenser {
        void onClickAtPoint(NPMapView mapView, Point mapPoint);

        void onFinishLoadingFloor(NPMapView mapView, NPMapInfo mapInfo);

        void onPoiSelected(NPMapView mapView, List<NPPoi> pois);

        void mapViewDidZoomed(NPMapView mapView);
    }

    public enum NPMapViewMode {
        NPMapViewModeDefault
    }

    /** Tap tolerance, in pixels, of the "near" and buffer look-ups. */
    private static final float NEAR_PIXELS = 30f;
    /** ArcGIS scale denominators are per 96 dpi screen pixel. */
    private static final double METRES_PER_PIXEL_AT_SCALE_1 = 0.0254 / 96;

    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private final List<NPMapViewListenser> listeners = new CopyOnWriteArrayList<>();
    private final List<NPPoi> highlighted = new CopyOnWriteArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Callout callout = new Callout();
    private final List<GraphicsLayer> layers = new CopyOnWriteArrayList<>();

    private NPRenderingScheme scheme;
    private List<NPPoi> buildingPois = Collections.emptyList();
    private volatile List<NPPoi> floorPois = Collections.emptyList();
    private volatile NPMapInfo currentMapInfo;
    private volatile double centerX;
    private volatile double centerY;
    private volatile double resolution = 1;
    private int backgroundColor = Color.WHITE;
    private int facilityCategory = -1;
    private volatile NPLocalPoint location;
    private volatile NPPictureMarkerSymbol locationSymbol;
    private volatile NPRouteResult routeResult;
    private volatile NPRouteResult shownRoute;
    /** Null until the app sets one: till then the map turns with the device's heading. */
    private volatile NPMapViewMode mode;
    private volatile boolean routeRotation;
    /** Degrees the map is turned clockwise on the screen. */
    private volatile float rotation;
    private float downX;
    private float downY;

    public NPMapView(Context context) {
        super(context);
    }

    public NPMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(NPRenderingScheme scheme, NPBuilding building) {
        this.scheme = scheme;
        this.buildingPois = NPMapFileManager.readPois(building);
    }

    /** The stand-in has no pinch gestures. */
    public void setAllowRotationByPinch(boolean allowed) {
    }

    /** The stand-in draws no logo. */
    public void setEsriLogoVisible(boolean visible) {
    }

    public void setMapBackground(int firstColor, int secondColor, float firstGradient, float secondGradient) {
        backgroundColor = firstColor;
        postInvalidate();
    }

    public void setFloor(final NPMapInfo mapInfo) {
        if (mapInfo == null) {
            return;
        }
        List<NPPoi> pois = new ArrayList<>();
        for (NPPoi poi : buildingPois) {
            if (poi.getFloor() == mapInfo.getFloorNumber()) {
                pois.add(poi);
            }
        }
        floorPois = pois;
        currentMapInfo = mapInfo;
        highlighted.clear();
        facilityCategory = -1;
        NPMapInfo.MapExtent e = mapInfo.getMapExtent();
        setExtent(new Envelope(e.getXmin(), e.getYmin(), e.getXmax(), e.getYmax()));
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NPMapViewListenser l : listeners) {
                    l.onFinishLoadingFloor(NPMapView.this, mapInfo);
                }
            }
        });
    }

    public NPMapInfo getCurrentMapInfo() {
        return currentMapInfo;
    }

    public void addMapListener(NPMapViewListenser listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** While on, the map turns with the device's heading whatever the mode; off, it is north up. */
    public void setRouteRotationAngle(boolean enable) {
        routeRotation = enable;
        if (!enable) {
            turn(0);
        }
    }

    public void clearSelection() {
        highlighted.clear();
        facilityCategory = -1;
        postInvalidate();
    }

    public void removeAll() {
    }

    public void zoomin() {
        zoomin(true);
    }

    public void zoomin(boolean animated) {
        resolution /= 2;
        zoomed();
    }

    public void zoomout() {
        zoomout(true);
    }

    public void zoomout(boolean animated) {
        resolution *= 2;
        zoomed();
    }

    public void centerAt(Point point, boolean animated) {
        centerX = point.getX();
        centerY = point.getY();
        postInvalidate();
    }

    public Point getCenter() {
        return new Point(centerX, centerY);
    }

    public void zoomToScale(Point center, double scale) {
        centerX = center.getX();
        centerY = center.getY();
        resolution = scale * METRES_PER_PIXEL_AT_SCALE_1;
        zoomed();
    }

    public void setExtent(Envelope envelope) {
        setExtent(envelope, 0, false);
    }

    /**
     * Fits the box into the view, leaving padding pixels on each side.
     */
    public void setExtent(Envelope envelope, int padding, boolean animated) {
        double w = Math.max(1, viewWidth() - 2 * padding);
        double h = Math.max(1, viewHeight() - 2 * padding);
        centerX = (envelope.getXMin() + envelope.getXMax()) / 2;
        centerY = (envelope.getYMin() + envelope.getYMax()) / 2;
        resolution = Math.max((envelope.getXMax() - envelope.getXMin()) / w, (envelope.getYMax() - envelope.getYMin()) / h);
        if (resolution <= 0) {
            resolution = METRES_PER_PIXEL_AT_SCALE_1 * 300;
        }
        postInvalidate();
    }

    public void setResolution(double resolution) {
        this.resolution = resolution;
        postInvalidate();
    }

    public double getResolution() {
        return resolution;
    }

    public void setLocationSymbol(NPPictureMarkerSymbol symbol) {
        locationSymbol = symbol;
        postInvalidate();
    }

    public void showLocation(NPLocalPoint point) {
        location = point;
        postInvalidate();
    }

    public void addLayer(GraphicsLayer layer) {
        layer.setMapView(this);
        layers.add(layer);
    }

    public void setMapMode(NPMapViewMode mode) {
        this.mode = mode;
        turn(0);
    }

    /** Labels are drawn on every frame; this redraws them. */
    public void checkLabels() {
        postInvalidate();
    }

    /**
     * The place with that id on the current floor, of that layer when a layer is given.
     */
    public NPPoi getPoiOnCurrentFloorWithPoiID(String poiId, NPPoi.POI_LAYER layer) {
        for (NPPoi poi : floorPois) {
            if (poi.getPoiID().equals(poiId) && (layer == null || poi.getLayer() == layer)) {
                return poi;
            }
        }
        return null;
    }

    public void highlightPois(List<NPPoi> pois) {
        for (NPPoi poi : pois) {
            highlightPoi(poi);
        }
    }

    public void highlightPoi(NPPoi poi) {
        if (poi != null) {
            highlighted.add(poi);
            postInvalidate();
        }
    }

    public void showFacilityOnCurrentWithCategory(int categoryId) {
        facilityCategory = categoryId;
        postInvalidate();
    }

    public NPPoi extractAreaPoiOnCurrentFloor(double x, double y) {
        return smallestContaining(x, y, null);
    }

    public NPPoi extractBufferPoiOnCurrentFloor(double x, double y) {
        return nearest(x, y, null);
    }

    public NPPoi extractFacilityPoiOnCurrentFloor(double x, double y) {
        return smallestContaining(x, y, NPPoi.POI_LAYER.POI_FACILITY);
    }

    public NPPoi extractRoomPoiOnCurrentFloor(double x, double y) {
        return smallestContaining(x, y, NPPoi.POI_LAYER.POI_ROOM);
    }

    public NPPoi extractFacilityPoiOnCurrentFloorWithNear(double x, double y) {
        return nearest(x, y, NPPoi.POI_LAYER.POI_FACILITY);
    }

    private NPPoi smallestContaining(double x, double y, NPPoi.POI_LAYER layer) {
        NPPoi found = null;
        for (NPPoi poi : floorPois) {
            if ((layer == null || poi.getLayer() == layer) && poi.contains(x, y)
                    && (found == null || poi.getArea() < found.getArea())) {
                found = poi;
            }
        }
        return found;
    }

    /**
     * The place closest to the point within the tap tolerance.
     */
    private NPPoi nearest(double x, double y, NPPoi.POI_LAYER layer) {
        NPPoi found = null;
        double best = NEAR_PIXELS * resolution;
        for (NPPoi poi : floorPois) {
            double d = poi.distanceTo(x, y);
            if ((layer == null || poi.getLayer() == layer) && d <= best) {
                found = poi;
                best = d;
            }
        }
        return found;
    }

    /** The device's heading, degrees clockwise from north. */
    public void processDeviceRotation(double degree) {
        if (mode == null || routeRotation) {
            turn((float) -degree);
        }
    }

    public void recycle() {
        listeners.clear();
        highlighted.clear();
        floorPois = Collections.emptyList();
    }

    public Callout getCallout() {
        return callout;
    }

    /** Shows the route set last; its legs on the shown floor are drawn. */
    public void showRouteResultOnCurrentFloor() {
        shownRoute = routeResult;
        postInvalidate();
    }

    public void showRouteHint(NPDirectionalHint hint, boolean center) {
        if (center && hint != null) {
            centerAt(hint.getStartPoint(), true);
        }
    }

    public void setRouteStart(NPLocalPoint point) {
    }

    public void setRouteEnd(NPLocalPoint point) {
    }

    public void clearRouteLayer() {
        shownRoute = null;
        postInvalidate();
    }

    public void setRouteResult(NPRouteResult result) {
        routeResult = result;
    }

    private void turn(float degrees) {
        rotation = degrees;
        postInvalidate();
    }

    private void zoomed() {
        postInvalidate();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                for (NPMapViewListenser l : listeners) {
                    l.mapViewDidZoomed(NPMapView.this);
                }
            }
        });
    }

    private int viewWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    private int viewHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    private float screenX(double x) {
        return (float) (viewWidth() / 2.0 + (x - centerX) / resolution);
    }

    private float screenY(double y) {
        return (float) (viewHeight() / 2.0 - (y - centerY) / resolution);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
            if (Math.hypot(event.getX() - downX, event.getY() - downY) <= slop) {
                // the offset from the view's centre, turned back by the map's rotation
                double a = Math.toRadians(-rotation);
                double dx = event.getX() - viewWidth() / 2.0;
                double dy = event.getY() - viewHeight() / 2.0;
                Point mapPoint = new Point(centerX + (dx * Math.cos(a) - dy * Math.sin(a)) * resolution,
                        centerY - (dx * Math.sin(a) + dy * Math.cos(a)) * resolution);
                for (NPMapViewListenser l : listeners) {
                    l.onClickAtPoint(this, mapPoint);
                }
                performClick();
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        if (currentMapInfo == null || scheme == null) {
            return;
        }
        canvas.save();
        canvas.rotate(rotation, viewWidth() / 2f, viewHeight() / 2f);
        paint.setTextSize(28);
        paint.setTextAlign(Paint.Align.CENTER);
        for (NPPoi poi : floorPois) {
            boolean marked = highlighted.contains(poi)
                    || (poi.getCategoryID().equals(String.valueOf(facilityCategory)));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(marked ? Color.rgb(255, 152, 0) : scheme.getFillColor(poi.getLayer()));
            canvas.drawRect(screenX(poi.getXmin()), screenY(poi.getYmax()), screenX(poi.getXmax()), screenY(poi.getYmin()), paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.DKGRAY);
            canvas.drawRect(screenX(poi.getXmin()), screenY(poi.getYmax()), screenX(poi.getXmax()), screenY(poi.getYmin()), paint);
            String name = poi.getName();
            if (name != null) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(Color.BLACK);
                canvas.drawText(name, screenX(poi.getLabelX()), screenY(poi.getLabelY()), paint);
            }
        }
        NPRouteResult route = shownRoute;
        List<NPRoutePart> parts = route == null ? null : route.getRoutePartsOnFloor(currentMapInfo.getFloorNumber());
        if (parts != null) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(8);
            paint.setColor(Color.rgb(33, 150, 243));
            for (NPRoutePart part : parts) {
                for (NPDirectionalHint leg : route.getRouteDirectionalHint(part)) {
                    canvas.drawLine(screenX(leg.getStartPoint().getX()), screenY(leg.getStartPoint().getY()),
                            screenX(leg.getEndPoint().getX()), screenY(leg.getEndPoint().getY()), paint);
                }
            }
            paint.setStrokeWidth(0);
        }
        for (GraphicsLayer layer : layers) {
            for (Graphic graphic : layer.getGraphics()) {
                drawUpright(canvas, (NPPictureMarkerSymbol) graphic.getSymbol(), graphic.getGeometry().getX(), graphic.getGeometry().getY());
            }
        }
        NPLocalPoint at = location;
        if (at != null && locationSymbol != null && at.getFloor() == currentMapInfo.getFloorNumber()) {
            drawUpright(canvas, locationSymbol, at.getX(), at.getY());
        }
        canvas.restore();
    }

    /** A symbol stays upright however the map is turned. */
    private void drawUpright(Canvas canvas, NPPictureMarkerSymbol symbol, double x, double y) {
        canvas.save();
        canvas.rotate(-rotation, screenX(x), screenY(y));
        symbol.draw(canvas, screenX(x), screenY(y), getResources().getDisplayMetrics().density);
        canvas.restore();
    }
}
