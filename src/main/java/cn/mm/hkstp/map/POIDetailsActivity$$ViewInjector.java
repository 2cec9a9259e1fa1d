/*
 * Binds the views of the shop details layout to fields of POIDetailsActivity and clears them
 * again. inject looks up each id in source through the finder, casts the result to the field's
 * type and stores it on the target, then hooks the address row's clicks to focusCenterResult.
 * reset nulls the same fields. findRequiredView throws when an id is missing, so inject only works
 * on a source whose layout holds every id listed.
 */
package cn.mm.hkstp.map;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.mm.hkstp.R;

public class POIDetailsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.mm.hkstp.map.POIDetailsActivity target, Object source) {
    View view;
    // The third argument is only the description that appears in the error when this id is not
    // found.
    view = finder.findRequiredView(source, R.id.root_view, "field 'rootView'");
    target.rootView = view;
    view = finder.findRequiredView(source, R.id.shop_details_title_img, "field 'shop_details_title_img'");
    target.shop_details_title_img = (ImageView) view;
    view = finder.findRequiredView(source, R.id.shop_details_info_name, "field 'shop_details_info_name'");
    target.shop_details_info_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_top_average_tv, "field 'shop_details_top_average_tv'");
    target.shop_details_top_average_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_top_category_tv, "field 'shop_details_top_category_tv'");
    target.shop_details_top_category_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_top_distance_tv, "field 'shop_details_top_distance_tv'");
    target.shop_details_top_distance_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_time_tv, "field 'shop_details_time_tv'");
    target.shop_details_time_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_introduce_tv, "field 'shop_details_introduce_tv'");
    target.shop_details_introduce_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_address_tv, "field 'shop_details_address_tv'");
    target.shop_details_address_tv = (TextView) view;
    view = finder.findRequiredView(source, R.id.shop_details_contact_tv, "field 'shop_details_contact_tv'");
    target.shop_details_contact_tv = (TextView) view;
    // The directions view is stored as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.view_map_poi_directions_layout, "field 'mapPoiDirectionsView'");
    target.mapPoiDirectionsView = view;
    view = finder.findRequiredView(source, R.id.shop_details_contact_layout, "field 'shop_details_contact_layout'");
    target.shop_details_contact_layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.shop_details_top_average_bg, "field 'shop_details_top_average_bg'");
    target.shop_details_top_average_bg = (ImageView) view;
    // The address layout is looked up only to attach a click listener; no field keeps it, so reset
    // has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.shop_details_address_layout, "method 'focusCenterResult'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.focusCenterResult(p0);
        }
      });
  }

  /**
   * Nulls each of the thirteen fields that inject assigned; the click listener on the address
   * layout stays attached to its view.
   */
  public static void reset(cn.mm.hkstp.map.POIDetailsActivity target) {
    target.rootView = null;
    target.shop_details_title_img = null;
    target.shop_details_info_name = null;
    target.shop_details_top_average_tv = null;
    target.shop_details_top_category_tv = null;
    target.shop_details_top_distance_tv = null;
    target.shop_details_time_tv = null;
    target.shop_details_introduce_tv = null;
    target.shop_details_address_tv = null;
    target.shop_details_contact_tv = null;
    target.mapPoiDirectionsView = null;
    target.shop_details_contact_layout = null;
    target.shop_details_top_average_bg = null;
  }
}
