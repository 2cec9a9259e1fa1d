package cn.mm.hkstp.map.adapter;

import android.content.Context;

/**
 * Navigation history rows of the route endpoint picker.
 */
public class NavigationSearchHistoryAdapter extends PoiListAdapter {

    public NavigationSearchHistoryAdapter(Context context) {
        super(context, false);
    }

    public void clearData() {
        clear();
    }
}
