package cn.mm.hkstp.map.adapter;

import android.content.Context;

/**
 * Places found for the text typed in the route endpoint picker, keyword coloured.
 */
public class NavigationSearchResultAdapter extends PoiListAdapter {

    public NavigationSearchResultAdapter(Context context) {
        super(context, false);
    }
}
