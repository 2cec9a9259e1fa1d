package com.milatro.maps.model;

import com.milatro.maps.callback.BaseRquestCallback;
import com.milatro.maps.entity.MapRequestEntity;

/**
 * Fetches the current map version of a building.
 */
public interface IMapVersionM {
    void getCurrentMapVersionItem(MapRequestEntity entity, BaseRquestCallback delegate);
}
