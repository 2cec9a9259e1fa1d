package cn.mm.hkstp.map.search;

import cn.mm.hkstp.map.poisearch.PoiSearchUtility;

import com.milatro.maps.entity.PlaceInfoItem;

/**
 * Category (facility) search on the map's POI database. The answer comes back on the calling
 * thread, grouped by floor number.
 */
public class CategoryPImpl {

    private ICategoryV view;

    public CategoryPImpl(ICategoryV view) {
        this.view = view;
    }

    /**
     * @param fileId the map file the place's POI database belongs to; the files in use are read
     */
    public void queryDataByCategoryId(int[] categoryIds, PlaceInfoItem place, String fileId) {
        PoiSearchUtility utility = new PoiSearchUtility();
        view.onCategoryResult(PoiSearchUtility.groupByFloor(
                utility.searchByCategoryIds(place.getCityId(), place.getBuildingId(), categoryIds)));
    }
}
