/*
 * Binds the views of a NavigationSearchActivity's layout to its fields, and routes clicks on the
 * swap button to onExchangedClick; reset later drops those field references.
 */
package cn.mm.hkstp.map;

import android.view.View;

import butterknife.ButterKnife;

import cn.mm.hkstp.R;

public class NavigationSearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.mm.hkstp.map.NavigationSearchActivity target, Object source) {
    View view;
    // Each description string is used in the error that findRequiredView raises when the id is
    // missing from the layout.
    view = finder.findRequiredView(source, R.id.start_poi_search_view, "field 'startInputView'");
    target.startInputView = (cn.mm.hkstp.widget.ClearableEditText) view;
    view = finder.findRequiredView(source, R.id.end_poi_search_view, "field 'endInputView'");
    target.endInputView = (cn.mm.hkstp.widget.ClearableEditText) view;
    view = finder.findRequiredView(source, R.id.lv, "field 'mListView'");
    target.mListView = (android.widget.ListView) view;
    view = finder.findRequiredView(source, R.id.tv_navigation, "field 'navigationTv'");
    target.navigationTv = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.fake_edit_view, "field 'fakeView'");
    target.fakeView = (android.widget.EditText) view;
    // The swap button is not kept in a field; only a click listener is attached, and it forwards
    // the clicked view to the activity.
    view = finder.findRequiredView(source, R.id.exchanged_btn, "method 'onExchangedClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onExchangedClick(p0);
        }
      });
  }

  /**
   * Clears only the five view fields; the listener on the swap button stays attached to that view.
   */
  public static void reset(cn.mm.hkstp.map.NavigationSearchActivity target) {
    target.startInputView = null;
    target.endInputView = null;
    target.mListView = null;
    target.navigationTv = null;
    target.fakeView = null;
  }
}
