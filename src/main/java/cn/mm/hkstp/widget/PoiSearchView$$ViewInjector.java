package cn.mm.hkstp.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.mm.hkstp.R;

/**
 * Class file for View inject and uninject.
 */
public class PoiSearchView$$ViewInjector {
  /**
   * Looks for annotated fields and attempts to find the corresponding views in the hierarchy.
   */
  public static void inject(final ButterKnife.Finder finder, final cn.mm.hkstp.widget.PoiSearchView target, Object source) {
    // Each lookup throws if the id is absent, and each cast throws if the layout uses a different
    // view type.
    View view;
    view = finder.findRequiredView(source, R.id.tv_search_title, "field 'searchTitleTv'");
    target.searchTitleTv = (TextView) view;
    view = finder.findRequiredView(source, R.id.et_search_content, "field 'searchContentEt'");
    target.searchContentEt = (EditText) view;
    view = finder.findRequiredView(source, R.id.iv_clear, "field 'clear'");
    target.clear = (ImageView) view;
  }

  /**
   * Resets all injected Views.
   */
  public static void reset(cn.mm.hkstp.widget.PoiSearchView target) {
    // After reset, any PoiSearchView method that uses these fields throws NullPointerException.
    target.searchTitleTv = null;
    target.searchContentEt = null;
    target.clear = null;
  }

}
