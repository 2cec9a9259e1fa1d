package cn.mm.hkstp.widget.tablayout.listener;

public interface OnTabSelectListener {
    void onTabSelect(int position);
    /**
     * Kept separate so tapping the current tab can be handled apart.
     */
    void onTabReselect(int position);
}
