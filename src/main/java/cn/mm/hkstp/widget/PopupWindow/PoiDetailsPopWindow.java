package cn.mm.hkstp.widget.PopupWindow;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.adapter.RouteGuideAdapter;

import com.milatro.maps.entity.PoiItem;

/**
 * The place card inside the map screen's layout (map_info_window): the place's name and floor
 * (when the item knows it), with "go here" (tv_go_to_here) and "start here" (tv_starting_point) buttons. show and dismiss
 * only show and hide the card.
 */
public class PoiDetailsPopWindow {

    private View container;
    private TextView nameTv;
    private TextView floorTv;

    public PoiDetailsPopWindow(View container) {
        this.container = container;
        nameTv = (TextView) container.findViewById(R.id.tv_poi_details_name);
        floorTv = (TextView) container.findViewById(R.id.tv_poi_details_floor);
    }

    public void setMapPoiDirectionsViewOnClickListener(View.OnClickListener listener) {
        container.findViewById(R.id.tv_go_to_here).setOnClickListener(listener);
    }

    public void setMapPoiStartingPointOnClickListener(View.OnClickListener listener) {
        container.findViewById(R.id.tv_starting_point).setOnClickListener(listener);
    }

    public void setData(PoiItem item) {
        if (item == null) {
            return;
        }
        nameTv.setText(item.getNameByLanguage());
        floorTv.setText(RouteGuideAdapter.localFloorName(container.getContext(), item.getFloor_name()));
        floorTv.setVisibility(TextUtils.isEmpty(item.getFloor_name()) ? View.GONE : View.VISIBLE);
    }

    public void show() {
        container.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        container.setVisibility(View.GONE);
    }
}
