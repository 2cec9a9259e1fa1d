package cn.mm.hkstp.map.search;

import com.milatro.maps.entity.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;

public interface ISearchPoiV {

    /**
     * Places whose name matches the key, keyed by floor number. Never null; empty when nothing
     * matches.
     */
    void getPoiDataResult(HashMap<Integer, ArrayList<PoiItem>> data);
}
