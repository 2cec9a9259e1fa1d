package cn.mm.hkstp.map;

import android.common.http.HttpEngineCallback;
import android.common.http.config.HttpFactory;

import cn.mm.hkstp.IBaseRquestCallback;
import cn.mm.hkstp.map.entity.Shop;
import cn.mm.hkstp.map.invokeitem.GetShopsItem;
import cn.mm.hkstp.map.poisearch.PoiSearchUtility;

import com.milatro.maps.entity.PoiItem;

public class PoiDetailsMImpl implements IPoiDetails {


    @Override
    public void invokePoiDetails(PoiItem entity, final IBaseRquestCallback callback) {

        final GetShopsItem getShopsItem=new GetShopsItem(entity.getPoi_id());
        // The server's answer, or its cached copy at once, is the one answer to a local miss.
        HttpFactory.getInstance().getGlobalHttpEngine().invokeAsync(getShopsItem, 1, new HttpEngineCallback<GetShopsItem>() {
            @Override
            public void handleSuccess(GetShopsItem item, boolean isCache) {
                Shop shop=getShopsItem.getResultObject();
                callback.onSuccess(shop);
            }

            @Override
            public void handleFailure(GetShopsItem item, boolean isCache) {
                // Failures carry no message, so the view receives null.
                callback.onError(null);
            }
        });
        // A local hit is reported at once; a miss waits for the server's answer.
        Shop shop = new PoiSearchUtility().getShopByPoiId(entity.getPoi_id());

        if(shop != null){
            callback.onSuccess(shop);
        }

    }
}
