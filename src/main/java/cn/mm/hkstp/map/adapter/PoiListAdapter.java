/*
 * Base adapter for place lists; a showTime flag chosen by the subclass decides whether the
 * pick-time line appears. getView builds each row from its PoiItem and runs the name through
 * highlight, which colours the first case-insensitive match of the keyword. Special floor names
 * are mapped by RouteGuideAdapter.localFloorName. setData keeps the caller's list by reference,
 * while clear swaps in a fresh empty list.
 */
package cn.mm.hkstp.map.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mm.hkstp.R;

import com.milatro.maps.entity.PoiItem;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Rows of places: name in the map language (the search keyword coloured), floor name, and for
 * history rows the time of the pick. getItem returns the PoiItem.
 */
public class PoiListAdapter extends BaseAdapter {

    protected Context mContext;
    private ArrayList<PoiItem> data = new ArrayList<PoiItem>();
    private String keyword;
    private boolean showTime;

    public PoiListAdapter(Context context, boolean showTime) {
        this.mContext = context;
        this.showTime = showTime;
    }

    public void setData(ArrayList<PoiItem> list) {
        // Passing no keyword removes any earlier highlighting.
        setData(list, null);
    }

    public void setData(ArrayList<PoiItem> list, String keyword) {
        // The list is stored by reference, not copied, so it must be non-null (getCount reads its
        // size), and later changes by the caller need notifyDataSetChanged.
        data = list;
        this.keyword = keyword;
        notifyDataSetChanged();
    }

    public void clear() {
        // A new list is used instead of data.clear(), because data may be the caller's own list.
        data = new ArrayList<PoiItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public PoiItem getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.map_item_poi, parent, false);
        }
        PoiItem item = getItem(position);
        TextView name = (TextView) convertView.findViewById(R.id.tv_poi_name);
        TextView floor = (TextView) convertView.findViewById(R.id.tv_poi_floor);
        TextView time = (TextView) convertView.findViewById(R.id.tv_poi_time);
        name.setText(highlight(item.getNameByLanguage()));
        floor.setText(RouteGuideAdapter.localFloorName(mContext, item.getFloor_name()));
        time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        time.setText(item.getTime());
        return convertView;
    }

    private CharSequence highlight(String name) {
        if (name == null || TextUtils.isEmpty(keyword)) {
            return name;
        }
        // Both strings are lower-cased with Locale.ROOT, so the match ignores case the same way in
        // every device language; only the first occurrence is coloured. Example: name "Science
        // Park", keyword "park" gives start 8, and the span 8 to 12 covers "Park".
        int start = name.toLowerCase(Locale.ROOT).indexOf(keyword.toLowerCase(Locale.ROOT));
        if (start < 0) {
            return name;
        }
        SpannableString text = new SpannableString(name);
        text.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.map_keyword_highlight)),
                start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
