/*
 * Binds IndoorMapActivity's view fields to views looked up by id in ButterKnife's source object,
 * and wires the compass view's click to the activity. inject needs the layout to exist already,
 * because every lookup here is required. reset nulls the same fields again, so the activity stops
 * holding the views once they are released. Apart from the compass click, no listener is attached
 * here.
 */
package cn.mm.hkstp.map;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.mm.hkstp.R;
import cn.mm.hkstp.widget.SaleView;

public class IndoorMapActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails when its id is not found in source, and the quoted
   * description names the field or method in the failure message. A layout missing any of these
   * ids therefore stops injection at the first absent one.
   */
  public static void inject(ButterKnife.Finder finder, final IndoorMapActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_floor_select, "field 'floorSelectView'");
    // Stored without a cast because the field accepts a plain View. The fields below that are cast
    // must match the real widget class in the layout, or a ClassCastException is raised.
    target.floorSelectView = view;
    view = finder.findRequiredView(source, R.id.iv_navigation_layout, "field 'navigationView'");
    target.navigationView = view;
    view = finder.findRequiredView(source, R.id.iv_navigation, "field 'navigationIv'");
    target.navigationIv = view;
    target.makeCenter = (ImageView) finder.findRequiredView(source, R.id.btn_make_center, "field 'makeCenter'");
    view = finder.findRequiredView(source, R.id.route_guid_viewpager, "field 'route_guid_viewpager'");
    target.route_guid_viewpager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.iv_last_step, "field 'lastStepIv'");
    target.lastStepIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.iv_next_step, "field 'nextStepIv'");
    target.nextStepIv = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mark_layer_popview, "field 'mark_layer_popview'");
    target.mark_layer_popview = view;
    target.realTimeNavigationTv = (TextView) finder.findRequiredView(source, R.id.tv_real_time_navigation, "field 'realTimeNavigationTv'");
    view = finder.findRequiredView(source, R.id.indoor_floor_count_tv, "field 'indoor_floor_count_tv'");
    target.indoor_floor_count_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.indoor_floor_count_layout, "field 'indoor_floor_count_layout'");
    target.indoor_floor_count_layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.map_info_window, "field 'infoWindow'");
    target.infoWindow = view;
    target.nvOverview = (TextView) finder.findRequiredView(source, R.id.iv_overview, "field 'nvOverview'");
    view = finder.findRequiredView(source, R.id.red_point_img, "field 'red_point_img'");
    target.red_point_img = (ImageView) view;
    view = finder.findRequiredView(source, R.id.saleView, "field 'saleView'");
    target.saleView = (SaleView) view;
    view = finder.findRequiredView(source, R.id.zoom_in, "field 'zoomIn'");
    target.zoomIn = (TextView) view;
    view = finder.findRequiredView(source, R.id.zoom_out, "field 'zoomOut'");
    target.zoomOut = (TextView) view;
    // The compass view is looked up but not stored in a field; its click listener forwards the
    // clicked view to onCompassViewClicked.
    view = finder.findRequiredView(source, R.id.compass_view, "method 'onCompassViewClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onCompassViewClicked(p0);
        }
      });
  }

  /**
   * Nulls the seventeen fields that inject assigns, in the same order.
   */
  public static void reset(IndoorMapActivity target) {
    target.floorSelectView = null;
    target.navigationView = null;
    target.navigationIv = null;
    target.makeCenter = null;
    target.route_guid_viewpager = null;
    target.lastStepIv = null;
    target.nextStepIv = null;
    target.mark_layer_popview = null;
    target.realTimeNavigationTv = null;
    target.indoor_floor_count_tv = null;
    target.indoor_floor_count_layout = null;
    target.infoWindow = null;
    target.nvOverview = null;
    target.red_point_img = null;
    target.saleView = null;
    target.zoomIn = null;
    target.zoomOut = null;
  }
}
