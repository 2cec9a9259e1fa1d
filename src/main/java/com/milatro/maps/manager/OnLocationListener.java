package com.milatro.maps.manager;

import cn.milatro.data.NPLocalPoint;

/**
 * Indoor positioning results of a building, on the main thread.
 */
public interface OnLocationListener {
    void onUpdateLocation(String buildingId, NPLocalPoint location);

    void onFailUpdateLocation(String buildingId);

    void onUpdateDeviceHeading(String buildingId, double angle);
}
