/*
 * Connects a shop details view to PoiDetailsMImpl: invokePoiDetails asks the model for the shop,
 * passing this object as the callback, and onSuccess and onError relay each answer to the view's
 * onDetailsSuccess or onDetailsError.
 */
package cn.mm.hkstp.map;

import cn.mm.hkstp.IBaseRquestCallback;
import cn.mm.hkstp.map.entity.Shop;
import cn.mm.hkstp.map.shopdetails.IShopDetailsV;

import com.milatro.maps.entity.PoiItem;

/**
 * PoiDetailsImpl
 */

public class PoiDetailsImpl  implements IPoiDetailsP,IBaseRquestCallback<Shop>{


    private IPoiDetails model;
    private IShopDetailsV view;

    public  PoiDetailsImpl(IShopDetailsV view){
        this.view=view;
        model=new PoiDetailsMImpl();
    }

    @Override
    public void onSuccess(Shop result) {
        view.onDetailsSuccess(result);
    }

    @Override
    public void onError(String msg) {

        view.onDetailsError(msg);
    }

    @Override
    public void invokePoiDetails(PoiItem item,IBaseRquestCallback callback) {

        model.invokePoiDetails(item,this);
    }
}
