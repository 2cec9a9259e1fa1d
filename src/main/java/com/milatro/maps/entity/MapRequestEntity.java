package com.milatro.maps.entity;

/**
 * Request of the current map version: the building asked about.
 */
public class MapRequestEntity {
    private String buildingId;

    public String getBuildingId() {
        return buildingId;
    }

    public void setBuildingId(String buildingId) {
        this.buildingId = buildingId;
    }
}
