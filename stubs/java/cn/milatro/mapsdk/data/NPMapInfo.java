package cn.milatro.mapsdk.data;

/**
 * Stand-in for the map SDK's floor description: floor number, floor name and the floor's extent
 * in map units (metres).
 */
public class NPMapInfo {
    private final int floorNumber;
    private final String floorName;
    private final MapExtent mapExtent;

    public NPMapInfo(int floorNumber, String floorName, double xmin, double ymin, double xmax, double ymax) {
        this.floorNumber = floorNumber;
        this.floorName = floorName;
        this.mapExtent = new MapExtent(xmin, ymin, xmax, ymax);
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public String getFloorName() {
        return floorName;
    }

    public MapExtent getMapExtent() {
        return mapExtent;
    }

    public static class MapExtent {
        private final double xmin;
        private final double ymin;
        private final double xmax;
        private final double ymax;

        MapExtent(double xmin, double ymin, double xmax, double ymax) {
            this.xmin = xmin;
            this.ymin = ymin;
            this.xmax = xmax;
            this.ymax = ymax;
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
}
