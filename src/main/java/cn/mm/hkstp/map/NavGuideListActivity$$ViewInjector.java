/*
 * Assigns NavGuideListActivity's list field from the view with id lv, failing if that id is
 * absent; reset clears the field back to null.
 */
package cn.mm.hkstp.map;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.mm.hkstp.R;

public class NavGuideListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final NavGuideListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(NavGuideListActivity target) {
    target.mListView = null;
  }
}
