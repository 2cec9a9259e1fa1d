/*
 * A mutable holder pairing a building number with a floor number, both 0 until their setters run.
 */
package cn.mm.hkstp.map.entity;

public class UpdateLocationBadge {

    private int building;

    private int floorNumber;

    public int getBuilding() {
        return building;
    }

    public int getFloorNumber() {
        return floorNumber;
    }

    public void setFloorNumber(int floorNumber) {
        this.floorNumber = floorNumber;
    }

    public void setBuilding(int building) {
        this.building = building;
    }
}
