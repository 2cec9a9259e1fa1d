/*
 * A directional route hint that also carries a floor name and a floor index, so a route step can
 * mark a change of floor. The point constructor leaves the floor data at its defaults, while the
 * floor constructor fills the base hint with fixed coordinates.
 */
package cn.mm.hkstp.map.entity;

import cn.milatro.mapsdk.route.NPDirectionalHint;

import com.esri.core.geometry.Point;

public class NPFloorHint extends NPDirectionalHint {

    /**
     * 楼层名称
     */
    private String floorName = "";

    /**
     * 楼层序号
     */
    private int floorIndex = 0;

    /**
     * @param point 坐标
     */
    public NPFloorHint(Point point, Point nextpoint, double previousAngle) {
        // Built this way, the floor name stays empty and the floor index stays 0 until the setters
        // are called.
        super(point, nextpoint, previousAngle);
    }

    public NPFloorHint(int floorIndex, String floorName) {
        // Chains to the point constructor with both points at (1, 1) and an angle of 1, so any
        // geometry read from a hint built this way comes from those fixed values.
        this(new Point(1, 1), new Point(1, 1), 1);
        this.floorIndex = floorIndex;
        this.floorName = floorName;
    }

    /**
     * 获取楼层名称
     */
    public String getFloorName() {
        return floorName;
    }

    /**
     * 设置楼层名称
     */
    public void setFloorName(String floorName) {
        this.floorName = floorName;
    }

    public int getFloorIndex() {
        return floorIndex;
    }

    public void setFloorIndex(int floorIndex) {
        this.floorIndex = floorIndex;
    }
}
