package cn.mm.hkstp.map.search;

import android.text.TextUtils;

import cn.mm.hkstp.map.poisearch.PoiSearchUtility;

import com.milatro.maps.entity.PlaceInfoItem;
import com.milatro.maps.entity.PoiItem;
import com.milatro.maps.manager.db.SQLiteUtility;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Name search (any language) on the POI database of the map in use. The answer comes back on the calling thread, grouped by
 * floor number; blank text finds nothing.
 */
public class SearchPoiPImpl {

    private ISearchPoiV view;

    public SearchPoiPImpl(ISearchPoiV view) {
        this.view = view;
    }

    public void searchPoiByKey(String key, PlaceInfoItem place, String fileId) {
        if (TextUtils.isEmpty(key)) {
            view.getPoiDataResult(new HashMap<Integer, ArrayList<PoiItem>>());
            return;
        }
        view.getPoiDataResult(PoiSearchUtility.groupByFloor(new SQLiteUtility().getPoiDataByPoiItem(key)));
    }
}
