package cn.mm.hkstp.map.search;

import android.content.Context;
import android.content.res.Resources;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.SearchCategoryEntity;

import java.util.ArrayList;

/**
 * Supplies the facility categories of the search screen's grid, from the resource arrays of
 * titles (in the app language) and POI category ids.
 */
public class SearchPImpl {

    private Context context;
    private ISearchV view;

    public SearchPImpl(Context context, ISearchV view) {
        this.context = context;
        this.view = view;
    }

    public void initCategoryData() {
        Resources res = context.getResources();
        String[] titles = res.getStringArray(R.array.search_category_titles);
        String[] ids = res.getStringArray(R.array.search_category_ids);
        ArrayList<SearchCategoryEntity> list = new ArrayList<SearchCategoryEntity>();
        for (int i = 0; i < ids.length; i++) {
            list.add(new SearchCategoryEntity(titles[i], ids[i]));
        }
        view.initSearchCategoryListResult(list);
    }
}
