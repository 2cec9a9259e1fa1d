package cn.mm.hkstp.widget.wheelmenu;

/**
 * Wheel scrolled listener interface. <p>
 * Wheel is scrolled when it is moving. After scrolling wheel can be left in 
 * a fixed position, pending for some action in application 
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     * @param wheel the wheel view whose state has changed. 
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended. 
     * @param wheel the wheel view whose state has changed. 
     */
    void onScrollingFinished(WheelView wheel);
}
