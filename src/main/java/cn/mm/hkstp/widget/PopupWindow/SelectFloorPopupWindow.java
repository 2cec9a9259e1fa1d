/*
 * Shows the floors given to setData in a list inside a focusable popup. The inner adapter reads
 * the floors field on each call, so setData replaces that list and notifies the adapter to redraw.
 * Rows reuse recycled views, so each one sets its name, badge and marked state every time.
 */
package cn.mm.hkstp.widget.PopupWindow;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.widget.PopupWindow.model.Floor;

import java.util.ArrayList;
import java.util.List;

/**
 * Floor picker shown at the bottom of the map: one row per floor with its name, the floor shown
 * marked, and the number of search results as a badge when there are any. Item clicks go to the
 * floor select listener; the list's items are the Floor objects.
 */
public class SelectFloorPopupWindow extends PopupWindow {

    private Activity mActivity;
    private ListView listView;
    private List<Floor> floors = new ArrayList<Floor>();
    /**
     * Reads the floors field, not a copy; before setData the list is empty and no rows show.
     */
    private FloorAdapter adapter = new FloorAdapter();

    public SelectFloorPopupWindow(Activity activity) {
        // Full width, height of its content; true makes the popup focusable, so it takes key and
        // touch input while open.
        super(activity.getLayoutInflater().inflate(R.layout.map_popup_select_floor, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.mActivity = activity;
        listView = (ListView) getContentView().findViewById(R.id.lv_floor);
        listView.setAdapter(adapter);
        // A PopupWindow dismisses on outside touches only when it has a background, so this
        // drawable is needed for setOutsideTouchable to work.
        setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.map_panel_bg)));
        setOutsideTouchable(true);
    }

    public void setData(List<Floor> list) {
        // The list is kept by reference and must not be null, since getCount calls size on it.
        floors = list;
        adapter.notifyDataSetChanged();
    }

    public void setFloorSelectListener(AdapterView.OnItemClickListener listener) {
        listView.setOnItemClickListener(listener);
    }

    private class FloorAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return floors.size();
        }

        @Override
        public Floor getItem(int position) {
            return floors.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row position serves as the id, so ids shift when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with the parent for layout params but not attached, as the ListView
                // attaches rows itself.
                convertView = mActivity.getLayoutInflater().inflate(R.layout.map_item_floor, parent, false);
            }
            Floor floor = getItem(position);
            ((TextView) convertView.findViewById(R.id.tv_floor_name)).setText(floor.getFloorName());
            TextView count = (TextView) convertView.findViewById(R.id.tv_floor_result_num);
            // resultNum is text: null or empty hides the badge, "3" shows a badge of 3.
            count.setVisibility(TextUtils.isEmpty(floor.getResultNum()) ? View.GONE : View.VISIBLE);
            count.setText(floor.getResultNum());
            // Set on every bind because recycled rows keep their old state; the marking depends on
            // the row layout reacting to the activated state.
            convertView.setActivated(floor.isSelected());
            return convertView;
        }
    }
}
