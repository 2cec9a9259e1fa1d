package cn.mm.hkstp.widget.atuoscrollview.indicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an absract concept of paging. This
 * could be for example dots or circles().
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * Bind the indicator to a ViewPager.
     */
    void setViewPager(ViewPager view);

    /**
     * Bind the indicator to a ViewPager.
     *
     * @param initialPosition
     */
    void setViewPager(ViewPager view, int initialPosition);

    /**
     * <p>Set a page change listener which will receive forwarded events.</p>
     *
     * @param listener listener to set
     */
    void setOnPageChangeListener (ViewPager.OnPageChangeListener listener);

    /**
     * Notify the indicator that the fragment list has changed.
     */
    void notifyDataSetChanged();

    /**
     * <p>Set the current page of both the ViewPager and indicator.</p>
     *
     * <p>This <strong>must</strong> be used if you need to set the page before
     * the views are drawn on screen (e.g., default start page).</p>
     *
     * @param item
     */
    void setCurrentItem (int item);

    /**
     * indicator类型
     */
    enum IndicatorType {
        /**
         * 默认indicator
         */
        DEFAULT,
        /**
         * 动态线
         */
        ANIM_LINE,
        /**
         * 动态圆点
         */
        ANIM_CIRCLE
    }
}
