package cn.mm.hkstp.map.search;

import com.milatro.maps.entity.PoiItem;

import java.util.ArrayList;
import java.util.HashMap;

public interface ICategoryV {

    /**
     * POIs of the searched categories keyed by floor number; empty when there are none.
     */
    void onCategoryResult(HashMap<Integer, ArrayList<PoiItem>> data);
}
