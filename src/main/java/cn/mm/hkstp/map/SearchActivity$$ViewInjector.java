/*
 * Binds and clears SearchActivity's root layout field: inject looks up the required view by id
 * through the finder and casts it to LinearLayout, and reset sets the field back to null.
 */
package cn.mm.hkstp.map;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.mm.hkstp.R;

public class SearchActivity$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, SearchActivity target, Object source)
    {
        View view;
        view = finder.findRequiredView(source, R.id.search_root_layout, "field 'search_root_layout'");
        target.search_root_layout = (LinearLayout) view;
    }

    public static void reset(SearchActivity target)
    {
        target.search_root_layout = null;
    }
}
