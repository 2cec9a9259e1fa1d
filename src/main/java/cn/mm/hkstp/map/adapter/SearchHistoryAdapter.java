package cn.mm.hkstp.map.adapter;

import android.content.Context;

/**
 * Search history rows, with the time each place was picked.
 */
public class SearchHistoryAdapter extends PoiListAdapter {

    public SearchHistoryAdapter(Context context) {
        super(context, true);
    }
}
