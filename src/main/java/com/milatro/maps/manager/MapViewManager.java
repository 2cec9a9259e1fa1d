/*
 * Wraps one NPMapView and stacks six graphics layers on it: search marks, a tapped-position mark,
 * and route start, end and floor-switch markers. The constructor builds the building from the
 * place item. Only when that works does it initialize the view, turn on pinch rotation, hide the
 * logo, add the layers and set the enabled flag, so checkEnable tells whether the layers exist.
 * Most other methods forward directly to the map view. Each route marker symbol must be set
 * through its setter before the matching show method draws anything.
 */
package com.milatro.maps.manager;

import android.content.Context;
import android.graphics.drawable.Drawable;

import cn.milatro.data.NPLocalPoint;
import cn.milatro.mapsdk.NPMapView;
import cn.milatro.mapsdk.NPRenderingScheme;
import cn.milatro.mapsdk.data.NPBuilding;
import cn.milatro.mapsdk.data.NPMapInfo;
import cn.milatro.mapsdk.datamanager.NPMapFileManager;
import cn.milatro.mapsdk.entity.NPPictureMarkerSymbol;
import cn.milatro.mapsdk.poi.NPPoi;
import cn.milatro.mapsdk.route.NPDirectionalHint;
import cn.milatro.mapsdk.route.NPRouteResult;

import com.esri.android.map.GraphicsLayer;
import com.esri.core.geometry.Envelope;
import com.esri.core.geometry.Point;
import com.esri.core.map.Graphic;
import com.milatro.maps.datamodel.NPLocalRegion;
import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.utils.MapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * MapView操作类
 *
 */

public class MapViewManager {

    private NPMapView mMapView;

    /**
     * True only after the building was generated and the view and layers were set up. When it is
     * false, every layer field is still null.
     */
    private boolean isEnable = false;

    private GraphicsLayer markLayer; // 标记 图层
    private GraphicsLayer clickedMarkLayer;  // 所点击位置标记图层

    /**
     * Each route symbol stays null until its setter runs, and the matching show method adds
     * nothing while it is null.
     */
    private NPPictureMarkerSymbol routeStartPictureMarkerSymbol; // 路径起点标记点符号
    private GraphicsLayer routeStartMarkLayer; // 路径起点标记点图层
    private NPPictureMarkerSymbol routeEndPictureMarkerSymbol;  // 路径终点标记点符号
    private GraphicsLayer routeEndMarkLayer; // 路径终点标记点图层

    private NPPictureMarkerSymbol routeStartSwitchPictureMarkerSymbol;  // 为跨楼层导航时，起点切换楼层标记
    private GraphicsLayer routeStartSwitchMakerLayer; // 跨楼层起点切换楼层标记图层

    private NPPictureMarkerSymbol routeEndSwitchPictureMarkerSymbol;  // 为跨楼层导航时，终点切换楼层标记符号
    private GraphicsLayer routeEndSwitchMakerLayer;  // 跨楼层终点切换楼层标记图层

    /**
     * When MapUtils.generateBuilding returns null, the view keeps its reference but is neither
     * initialized nor given layers.
     */
    public MapViewManager(Context context, NPMapView mapView, PlaceInfoItem item) {
        this.mMapView = mapView;
        NPBuilding building = MapUtils.generateBuilding(context, item);
        if (building != null) {
            initMapView(context, building);
            initMapViewConfig();
            initMapLayer();
            isEnable = true;
        }
    }

    public boolean checkEnable() {
        return isEnable;
    }

    public void setResolution(double resolution) {
        mMapView.setResolution(resolution);
    }

    public double getResolution() {
        return mMapView.getResolution();
    }

    private void initMapView(Context context, NPBuilding building) {
        // The rendering scheme is looked up for this building by the file manager, then handed to
        // init together with the building.
        NPRenderingScheme renderingScheme = new NPRenderingScheme(context, NPMapFileManager.getRenderingScheme(building));
        this.mMapView.init(renderingScheme, building);
    }

    private void initMapViewConfig() {
        // 旋转地图
        this.mMapView.setAllowRotationByPinch(true);
        // 不显示esri logo
        this.mMapView.setEsriLogoVisible(false);
    }

    public void setAllowRotationByPinch(boolean isAllowed) {
        mMapView.setAllowRotationByPinch(isAllowed);
    }

    public void setEsriLogoVisible(boolean isVisible) {
        mMapView.setEsriLogoVisible(isVisible);
    }

    public void setMapBackground(int firstColor, int secondColor) {
        // Uses zero for both gradient values.
        setMapBackground(firstColor, secondColor, 0.f, 0.f);
    }

    public void setMapBackground(int firstColor, int secondColor, float firstGradient, float secondGradient) {
        this.mMapView.setMapBackground(firstColor, secondColor, firstGradient, secondGradient);
    }

    public void setFloor(NPMapInfo mapInfo) {
        this.mMapView.setFloor(mapInfo);
    }

    public void setMapViewListener(NPMapView.NPMapViewListenser listener) {
        this.mMapView.addMapListener(listener);
    }

    public void setRouteRotationAngle(boolean enable)
    {
        this.mMapView.setRouteRotationAngle(enable);
    }

    /**
     * Clears the view's selection highlight and the search marks. Tapped-position and route
     * markers stay in place.
     */
    public void clearHighLight() {
        // 清除选择
        mMapView.clearSelection();
        // 清除marks
        markLayer.removeAll();
    }


    public void setRouteStartSymbol(Drawable d, float width, float height, float offsetX, float offsetY) {
        this.routeStartPictureMarkerSymbol = generateNPPictureMarkerSymbol(d, width, height, offsetX, offsetY);
    }

    public void setRouteEndSymbol(Drawable d, float width, float height, float offsetX, float offsetY) {
        this.routeEndPictureMarkerSymbol = generateNPPictureMarkerSymbol(d, width, height, offsetX, offsetY);
    }

    public void setRouteStartSwitchSymbol(Drawable d, float width, float height, float offsetX, float offsetY) {
        this.routeStartSwitchPictureMarkerSymbol = generateNPPictureMarkerSymbol(d, width, height, offsetX, offsetY);
    }

    public void setRouteEndSwitchSymbol(Drawable d, float width, float height, float offsetX, float offsetY) {
        this.routeEndSwitchPictureMarkerSymbol = generateNPPictureMarkerSymbol(d, width, height, offsetX, offsetY);
    }

    public void zoomOutAndCenterAt(double x, double y) {
        Point point = new Point(x, y);
        zoomOutAndCenterAt(point);
    }

    public void removeAll() {
        this.mMapView.removeAll();
    }


    /**
     * Zooms out one step and then centers on the point; both steps are animated and issued back to
     * back.
     */
    public void zoomOutAndCenterAt(Point point) {
        this.mMapView.zoomout(true);
        this.mMapView.centerAt(point, true);
    }

    /**
     * 设置定位点的图标
     *
     * @param drawable
     */
    public void setLocationSymbol(Drawable drawable, float width, float height) {
        // Skipped after recycle has cleared the view reference. The location symbol gets no
        // offset.
        if (this.mMapView != null) {
            NPPictureMarkerSymbol locationSymbol = generateNPPictureMarkerSymbol(drawable, width, height, 0f, 0f);
            this.mMapView.setLocationSymbol(locationSymbol);
        }
    }

    /**
     * 初始化 Layer
     */
    private void initMapLayer() {
        // 初始化标记 图层
        markLayer = new GraphicsLayer();
        // 所点击位置标记图层
        clickedMarkLayer = new GraphicsLayer();

        // 路径起点标记图层
        routeStartMarkLayer = new GraphicsLayer();
        // 路径终点标记图层
        routeEndMarkLayer = new GraphicsLayer();

        // 跨楼层起点切换楼层标记图层
        routeStartSwitchMakerLayer = new GraphicsLayer();
        // 跨楼层终点切换楼层标记图层
        routeEndSwitchMakerLayer = new GraphicsLayer();

        // The layers are added in this order, so the route and floor-switch markers draw above the
        // search and tapped marks.
        this.mMapView.addLayer(markLayer);
        this.mMapView.addLayer(clickedMarkLayer);

        this.mMapView.addLayer(routeStartMarkLayer);
        this.mMapView.addLayer(routeEndMarkLayer);

        this.mMapView.addLayer(routeStartSwitchMakerLayer);
        this.mMapView.addLayer(routeEndSwitchMakerLayer);
    }

    public void setMapMode(NPMapView.NPMapViewMode mapMode) {
        mMapView.setMapMode(mapMode);
    }

    public void setDefaultMapMode() {
        setMapMode(NPMapView.NPMapViewMode.NPMapViewModeDefault);
    }


    public void checkLabels() {
        if (this.mMapView != null)
            this.mMapView.checkLabels();
    }

    /**
     * 高亮显示并且标注POIs
     *
     * @param poiList
     */
    public void highlightAndMarkPOIs(List<PoiItem> poiList, NPPictureMarkerSymbol markSymbol) {
        // A null or empty list leaves the map untouched, including existing marks and highlights.
        if (poiList == null || poiList.size() == 0)
            return;

        ArrayList<NPPoi> npPois = new ArrayList<>();
        int layerInt = 0;
        NPPoi.POI_LAYER layer = null;
        // 计算POI
        for (int i = 0; i < poiList.size(); i++) {
            PoiItem poiItem = poiList.get(i);
            try {
                // For example, layer "2" gives 2 and selects POI_ASSET. The text "abc" or null
                // throws NumberFormatException, falls back to 0, and leads to a null layer.
                layerInt = Integer.parseInt(poiItem.getLayer());
            } catch (NumberFormatException e) {
                e.printStackTrace();
                layerInt = 0;
            }
            switch (layerInt) {
                case 1:
                    layer = NPPoi.POI_LAYER.POI_ROOM;
                    break;
                case 2:
                    layer = NPPoi.POI_LAYER.POI_ASSET;
                    break;
                case 3:
                    layer = NPPoi.POI_LAYER.POI_FACILITY;
                    break;
                default:
                    layer = null;
                    break;
            }

            // The lookup searches only the floor now shown. A mark is still added at each item's
            // label point, whatever its floor or layer.
            NPPoi poi = mMapView.getPoiOnCurrentFloorWithPoiID(poiItem.getPoi_id(), layer);
            npPois.add(poi);
            // 在地图上标注POI
            addMark(poiItem, markSymbol);
        }
        // 高亮显示POIs
        highlightPOIs(npPois);

    }

    /**
     * 显示region
     *
     * @param points
     * @param offset
     */
    public void centerMapAtRegion(List<Point> points, int offset) {
        // A negative offset is treated like an empty list and leaves the extent unchanged.
        if (points == null || points.size() == 0 || offset < 0)
            return;
        NPLocalRegion npLocalRegion = computeRegionWithPoint(points, offset);
        Envelope envelope = new Envelope(npLocalRegion.getXmin(), npLocalRegion.getYmin(), npLocalRegion.getXmax(), npLocalRegion.getYmax());
        // Zero padding and animation are requested, so the view moves smoothly to fit the offset
        // box.
        mMapView.setExtent(envelope, 0, true);
    }

    /**
     * 计算最小包裹数据
     *
     * @param points
     * @param offset
     * @return
     */
    private NPLocalRegion computeRegionWithPoint(List<Point> points, int offset) {
        // Requires a non-empty list. centerMapAtRegion returns early on empty input, so get(0)
        // always finds an element. The box starts with zero size at the first point, every point
        // including the first is then passed to eat, and offset is applied last.
        NPLocalRegion npLocalRegion = new NPLocalRegion();
        Point pt = points.get(0);
        npLocalRegion.initialize(pt.getX(), pt.getY(), pt.getX(), pt.getY());
        for (int i = 0; i < points.size(); i++) {
            npLocalRegion.eat(points.get(i));
        }
        npLocalRegion.offset(offset);
        return npLocalRegion;
    }

    /**
     * 高亮显示POIs
     *
     * @param poiList
     */
    public void highlightPOIs(List<NPPoi> poiList) {
        this.mMapView.highlightPois(poiList);
    }

    /**
     * 显示某楼层设施
     *
     * @param categoryID
     */
    public void showFacilityOnCurrentWithCategory(int categoryID) {
        this.mMapView.showFacilityOnCurrentWithCategory(categoryID);
    }

    /**
     * 添加 标记
     *
     * @param poiItem
     */
    public void addMark(PoiItem poiItem, NPPictureMarkerSymbol markSymbol) {
        // Places the mark at the item's label_x and label_y.
        Point point = new Point(poiItem.getLabel_x(), poiItem.getLabel_y());
        addMark(point, markSymbol);
    }

    public void addMark(double x, double y, NPPictureMarkerSymbol markSymbol) {
        Point point = new Point(x, y);
        addMark(point, markSymbol);
    }

    /**
     * 添加 标记
     *
     * @param point
     * @param markSymbol
     */
    public void addMark(Point point, NPPictureMarkerSymbol markSymbol) {
        // Marks accumulate, because nothing is removed here. clearMark or clearHighLight removes
        // the earlier ones.
        markLayer.addGraphic(new Graphic(point, markSymbol));
    }

    /**
     * The offsets shift the image away from its point. setLocationSymbol passes zero for both.
     */
    public NPPictureMarkerSymbol generateNPPictureMarkerSymbol(Drawable d, float width, float height, float offsetX, float offsetY) {
        NPPictureMarkerSymbol markSymbol = new NPPictureMarkerSymbol(d);
        markSymbol.setWidth(width);
        markSymbol.setHeight(height);
        // 偏移
        markSymbol.setOffsetX(offsetX);
        markSymbol.setOffsetY(offsetY);
        return markSymbol;
    }

    /**
     * Tapped-position marks live on their own layer, so clearMark leaves them; only
     * clearClickedMark removes them.
     */
    public void addClickedMark(Point point, NPPictureMarkerSymbol markSymbol) {
        clickedMarkLayer.addGraphic(new Graphic(point, markSymbol));
    }

    public void clearMark() {
        markLayer.removeAll();
    }

    public void clearClickedMark() {
        clickedMarkLayer.removeAll();
    }

    public void displayWholeCurrentFloorMap() {
        // Fits the view to the full map extent of the current floor, without the padding or
        // animation used by centerMapAtRegion.
        NPMapInfo.MapExtent mapExtent = this.mMapView.getCurrentMapInfo().getMapExtent();
        Envelope envelope = new Envelope(mapExtent.getXmin(), mapExtent.getYmin(), mapExtent.getXmax(), mapExtent.getYmax());
        this.mMapView.setExtent(envelope);
    }

    public NPMapInfo getCurrentMapInfo() {
        return this.mMapView.getCurrentMapInfo();
    }

    public int getCurrentFloorNumber() {
        return getCurrentMapInfo().getFloorNumber();
    }

    /**
     * 显示位置
     */
    public void showLocation(NPLocalPoint point) {
        this.mMapView.showLocation(point);
    }

    public NPMapView getNPMapView() {
        return this.mMapView;
    }

    public void centerAt(Point point, boolean animated) {
        this.mMapView.centerAt(point, animated);
    }

    /**
     * 提取当前楼层区域属性POI
     *
     * @param x x坐标
     * @param y y坐标
     * @return POI
     */
    public NPPoi getAreaPoiOnCurrentFloor(double x, double y) {
        return this.mMapView.extractAreaPoiOnCurrentFloor(x, y);
    }

    /**
     * 提取当前楼层缓冲区属性POI
     *
     * @param x x坐标
     * @param y y坐标
     * @return POI
     */
    public NPPoi getBufferPoiOnCurrentFloor(double x, double y) {
        return this.mMapView.extractBufferPoiOnCurrentFloor(x, y);
    }

    /**
     * 提取当前楼层设施属性POI
     *
     * @param x x坐标
     * @param y y坐标
     * @return POI
     */
    public NPPoi getFacilityPoiOnCurrentFloor(double x, double y) {
        return this.mMapView.extractFacilityPoiOnCurrentFloor(x, y);
    }

    /**
     * 提取当前楼层房间属性POI
     *
     * @param x x坐标
     * @param y y坐标
     * @return POI
     */
    public NPPoi getRoomPoiOnCurrentFloor(double x, double y) {
        return this.mMapView.extractRoomPoiOnCurrentFloor(x, y);
    }


    /**
     * 提取当前楼层附近的设施属性POI
     *
     * @param x x坐标
     * @param y y坐标
     * @return POI
     */
    public NPPoi getFacilityPoiOnCurrentFloorWithNear(double x, double y) {
        return this.mMapView.extractFacilityPoiOnCurrentFloorWithNear(x, y);
    }

    public void processDeviceRotation(double degree) {
        // Any exception from the view is printed and dropped, so a failing rotation update does
        // not reach the caller.
        try {
            if (this.mMapView != null)
                this.mMapView.processDeviceRotation(degree);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recycle() {
        // Clears the reference after recycling, so a second call does nothing. Methods without a
        // null check must not be used afterwards.
        if (this.mMapView != null) {
            this.mMapView.recycle();
            this.mMapView = null;
        }
    }

    public void hideCallout() {
        this.mMapView.getCallout().hide();
    }

    public void highlightPoi(NPPoi poi) {
        this.mMapView.highlightPoi(poi);
    }

    public void showRouteResultOnCurrentFloor() {
        this.mMapView.showRouteResultOnCurrentFloor();
    }


    public void showRouteHint(NPDirectionalHint hint, boolean isCenter) {
        this.mMapView.showRouteHint(hint, isCenter);
    }

    public void zoomOut() {
        this.mMapView.zoomout();
    }

    public void zoomIn() {
        this.mMapView.zoomin();
    }

    public void zoomIn(boolean animated) {
        this.mMapView.zoomin(animated);
    }

    public void zoomToScale() {
        mMapView.zoomToScale(mMapView.getCenter(), 300.0);
    }

    public void zoomOut(boolean animated) {
        this.mMapView.zoomout(animated);
    }

    public void setRouteStart(NPLocalPoint startPoint) {
        this.mMapView.setRouteStart(startPoint);
    }

    public void setRouteEnd(NPLocalPoint endPoint) {
        this.mMapView.setRouteEnd(endPoint);
    }

    public void showRouteStartSymbol(Point point) {
        // Does nothing until setRouteStartSymbol has been called. Each call adds another marker
        // instead of moving the old one, so clear the layer first when the start changes.
        if (routeStartPictureMarkerSymbol != null)
            this.routeStartMarkLayer.addGraphic(new Graphic(point, routeStartPictureMarkerSymbol));
    }

    public void showRouteEndSymbol(Point point) {
        if (routeEndPictureMarkerSymbol != null)
            this.routeEndMarkLayer.addGraphic(new Graphic(point, routeEndPictureMarkerSymbol));
    }

    /**
     * Same rule as the start and end markers: the switch symbol must be set first, and repeated
     * calls stack markers.
     */
    public void showRouteStartSwitchSymbolOnCurrentFloor(Point point) {
        if (routeStartSwitchPictureMarkerSymbol != null)
            routeStartSwitchMakerLayer.addGraphic(new Graphic(point, routeStartSwitchPictureMarkerSymbol));
    }

    public void showRouteEndSwitchSymbolOnCurrentFloor(Point point) {
        if (routeEndSwitchPictureMarkerSymbol != null)
            routeEndSwitchMakerLayer.addGraphic(new Graphic(point, routeEndSwitchPictureMarkerSymbol));
    }

    public void clearRouteStartMakerLayer() {
        // The null check covers a manager whose constructor skipped layer setup because no
        // building could be generated.
        if (routeStartMarkLayer != null)
            routeStartMarkLayer.removeAll();
    }

    public void clearRouteEndMakerLayer() {
        if (routeEndMarkLayer != null)
            routeEndMarkLayer.removeAll();
    }

    public void clearRouteStartSwitchMakerLayer() {
        if (routeStartSwitchMakerLayer != null)
            routeStartSwitchMakerLayer.removeAll();
    }

    public void clearRouteEndSwitchMakerLayer() {
        if (routeEndSwitchMakerLayer != null)
            routeEndSwitchMakerLayer.removeAll();
    }

    /**
     * Clears only the view's own route drawing. The four marker layers above need their own clear
     * calls.
     */
    public void clearRouteLayer() {
        this.mMapView.clearRouteLayer();
    }

    public void setRouteResult(NPRouteResult routeResult) {
        this.mMapView.setRouteResult(routeResult);
    }

    /**
     * Does the same as setMapViewListener; both pass the listener to the view's addMapListener.
     */
    public void addMapListener(NPMapView.NPMapViewListenser mapViewListenser) {
        this.mMapView.addMapListener(mapViewListenser);
    }
}
