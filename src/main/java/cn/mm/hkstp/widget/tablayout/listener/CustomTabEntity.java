package cn.mm.hkstp.widget.tablayout.listener;

/**
 * Icons are int ids, one for each selection state of the tab.
 */
public interface CustomTabEntity {
    String getTabTitle();
    int getTabSelectedIcon();
    int getTabUnselectedIcon();
}
