/*
 * Contract for fetching details of a map point and reporting through a callback.
 */
package cn.mm.hkstp.map;

import cn.mm.hkstp.IBaseRquestCallback;

import com.milatro.maps.entity.PoiItem;

public interface IPoiDetails {

    void invokePoiDetails(PoiItem poiItem, IBaseRquestCallback callback);

}
