package cn.mm.hkstp.map.adapter;

import android.content.Context;

/**
 * Places found by the search screen's name search, keyword coloured.
 */
public class SearchIndoorAdapter extends PoiListAdapter {

    public SearchIndoorAdapter(Context context) {
        super(context, false);
    }
}
