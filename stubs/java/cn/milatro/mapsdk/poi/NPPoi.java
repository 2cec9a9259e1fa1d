package cn.milatro.mapsdk.poi;

import cn.milatro.mapsdk.NPMapEnvironment;
import cn.milatro.mapsdk.NPMapLanguage;

/**
 * Stand-in for the map SDK's place on a floor, read from the map files (Places.csv): id,
 * category, layer, names in three languages, its outline (a box) and its label point.
 */
public class NPPoi {

    public enum POI_LAYER {
        POI_ROOM, POI_ASSET, POI_FACILITY
    }

    private final String poiId;
    private final String categoryId;
    private final POI_LAYER layer;
    private final int floor;
    private final String nameEn;
    private final String nameTc;
    private final String nameChs;
    private final double xmin;
    private final double ymin;
    private final double xmax;
    private final double ymax;
    private final double labelX;
    private final double labelY;

    public NPPoi(String poiId, String categoryId, POI_LAYER layer, int floor, String nameEn, String nameTc,
                 String nameChs, double xmin, double ymin, double xmax, double ymax, double labelX, double labelY) {
        this.poiId = poiId;
        this.categoryId = categoryId;
        this.layer = layer;
        this.floor = floor;
        this.nameEn = nameEn;
        this.nameTc = nameTc;
        this.nameChs = nameChs;
        this.xmin = xmin;
        this.ymin = ymin;
        this.xmax = xmax;
        this.ymax = ymax;
        this.labelX = labelX;
        this.labelY = labelY;
    }

    public String getPoiID() {
        return poiId;
    }

    public String getCategoryID() {
        return categoryId;
    }

    /**
     * The name in the map language.
     */
    public String getName() {
        NPMapLanguage language = NPMapEnvironment.getMapLanguage();
        if (language == NPMapLanguage.NPTraditionalChinese) {
            return nameTc;
        }
        if (language == NPMapLanguage.NPSimplifiedChinese) {
            return nameChs;
        }
        return nameEn;
    }

    public POI_LAYER getLayer() {
        return layer;
    }

    public int getFloor() {
        return floor;
    }

    public double getLabelX() {
        return labelX;
    }

    public double getLabelY() {
        return labelY;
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

    public boolean contains(double x, double y) {
        return x >= xmin && x <= xmax && y >= ymin && y <= ymax;
    }

    /**
     * Distance from the point to the place's outline, 0 inside it.
     */
    public double distanceTo(double x, double y) {
        double dx = Math.max(Math.max(xmin - x, 0), x - xmax);
        double dy = Math.max(Math.max(ymin - y, 0), y - ymax);
        return Math.hypot(dx, dy);
    }

    public double getArea() {
        return (xmax - xmin) * (ymax - ymin);
    }
}
