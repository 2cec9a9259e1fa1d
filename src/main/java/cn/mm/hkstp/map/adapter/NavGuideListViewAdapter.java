/*
 * Renders one flat list that mixes floor headers and steps. The two kinds of row use separate
 * layouts and view types, so a recycled view never crosses kinds. A step's text comes from
 * RouteGuideAdapter.describe, which is given the preceding row only when that row is also a step.
 * As a result, the first step after a header reads as a plain walk, not a turn. setCurrentIndex
 * takes a step number, not a list position, and stepOf converts a position into a step number.
 */
package cn.mm.hkstp.map.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.NPFloorHint;
import cn.milatro.mapsdk.route.NPDirectionalHint;

import java.util.ArrayList;

/**
 * Step list of a route: floor header rows (NPFloorHint) and step rows. Step rows carry a
 * RouteViewHolder tag with their hint; the current step (counted over step rows only, as the
 * step pager counts its pages) is shown marked.
 */
public class NavGuideListViewAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<NPDirectionalHint> data = new ArrayList<NPDirectionalHint>();
    /**
     * -1 marks no step: stepOf never returns a negative value for a step row, so no row is
     * activated until setCurrentIndex is called.
     */
    private int currentIndex = -1;

    public NavGuideListViewAdapter(Context context) {
        this.mContext = context;
    }

    public void setData(ArrayList<NPDirectionalHint> list) {
        // Copies the caller's list, so the caller's later changes have no effect here until
        // setData is called again.
        data = new ArrayList<NPDirectionalHint>(list);
        notifyDataSetChanged();
    }

    public void setCurrentIndex(int index) {
        currentIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public NPDirectionalHint getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns: 0 for headers, 1 for steps.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position) instanceof NPFloorHint ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NPDirectionalHint hint = data.get(position);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        if (hint instanceof NPFloorHint) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.map_item_guide_floor, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.tv_guide_floor_name)).setText(
                    RouteGuideAdapter.localFloorName(mContext, ((NPFloorHint) hint).getFloorName()));
            return convertView;
        }
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.map_item_guide_hint, parent, false);
        }
        // Null for the first row and for a row right after a header, which makes describe produce
        // a walk text instead of a turn.
        NPDirectionalHint previous = position > 0 && !(data.get(position - 1) instanceof NPFloorHint)
                ? data.get(position - 1) : null;
        ((TextView) convertView.findViewById(R.id.tv_guide_hint_msg)).setText(
                RouteGuideAdapter.describe(mContext, previous, hint));
        // The value is set on every bind, so a recycled row does not keep the mark from its
        // earlier position.
        convertView.setActivated(stepOf(position) == currentIndex);
        // Only step rows get this tag; a header row has its own view type, so it never receives a
        // tagged step view.
        convertView.setTag(new RouteViewHolder(hint));
        return convertView;
    }

    /**
     * Counts the step rows up to and including position. Example: for [header, A, B, header, C],
     * position 4 gives 2. For a header position the result is the number of the step before it, or
     * -1 at the top. The loop runs once per earlier row on every bind.
     */
    private int stepOf(int position) {
        int step = -1;
        for (int i = 0; i <= position; i++) {
            if (!(data.get(i) instanceof NPFloorHint)) {
                step++;
            }
        }
        return step;
    }

    public static class RouteViewHolder {

        private NPDirectionalHint hint;

        RouteViewHolder(NPDirectionalHint hint) {
            this.hint = hint;
        }

        public NPDirectionalHint getNPDirectionalHint() {
            return hint;
        }
    }
}
