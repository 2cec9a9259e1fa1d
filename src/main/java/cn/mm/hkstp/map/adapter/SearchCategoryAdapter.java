/*
 * Grid adapter that shows each category's title in a recycled cell, inflated with the activity's
 * LayoutInflater. setData replaces the backing list and redraws, and only the title is bound to
 * each cell.
 */
package cn.mm.hkstp.map.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.SearchCategoryEntity;

import java.util.ArrayList;

/**
 * Cells of the search screen's category grid; getItem returns the SearchCategoryEntity.
 */
public class SearchCategoryAdapter extends BaseAdapter {

    private Activity mActivity;
    private ArrayList<SearchCategoryEntity> data = new ArrayList<SearchCategoryEntity>();

    public SearchCategoryAdapter(Activity activity) {
        this.mActivity = activity;
    }

    public void setData(ArrayList<SearchCategoryEntity> list) {
        // The list is stored by reference and must be non-null, since getCount reads its size;
        // later changes by the caller need notifyDataSetChanged.
        data = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public SearchCategoryEntity getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with false applies the grid's layout params without attaching the
            // cell, since the grid adds it itself.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.map_item_search_category, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_category_title)).setText(getItem(position).getTitle());
        return convertView;
    }
}
