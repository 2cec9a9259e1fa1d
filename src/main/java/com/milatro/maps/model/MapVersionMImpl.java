/*
 * Asks the map HTTP engine, asynchronously, for the current map version of the building in the
 * request entity, and passes the raw response body to the caller's callback on either outcome.
 */
package com.milatro.maps.model;

import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;

import com.milatro.maps.callback.BaseRquestCallback;
import com.milatro.maps.entity.MapRequestEntity;
import com.milatro.maps.invokeitem.GetCurrentMapVersionItem;

public class MapVersionMImpl implements IMapVersionM {

    @Override
    public void getCurrentMapVersionItem(MapRequestEntity entity, final BaseRquestCallback delegate) {
        GetCurrentMapVersionItem item = new GetCurrentMapVersionItem(entity.getBuildingId());
        // Both handlers ignore isCache and forward only the response body, so the delegate cannot
        // tell a cached reply from a live one.
        HttpFactory.getInstance().getMapHttpEngine().invokeAsync(item, 3, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                delegate.onSuccess(item.getResponseBody());
            }

            @Override
            public void handleFailure(HttpInvokeItem item, boolean isCache) {
                delegate.onError(item.getResponseBody());
            }
        });
    }
}
