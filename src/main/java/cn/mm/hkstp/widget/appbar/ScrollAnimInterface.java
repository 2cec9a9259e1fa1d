package cn.mm.hkstp.widget.appbar;

import android.widget.AbsListView;

/**
 * Receives scroll progress either as a vertical offset or as the list's first visible item and
 * visible count.
 */
public interface ScrollAnimInterface {
    /**
     * @param dy
     *            the Y axis of the view
     */
    void onScroll(int dy);

    /**
     * @param mListView
     *            ListView
     * @param firstVisibleItem
     *            the current first item
     * @param visibleItemCount
     *            the count of items in the screen
     */
    void onScroll(AbsListView mListView, int firstVisibleItem,
                  int visibleItemCount);
}
