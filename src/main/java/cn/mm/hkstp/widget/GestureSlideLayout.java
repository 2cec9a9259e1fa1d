/*
 * A FrameLayout that reads touch coordinates into local variables for down, up and move events,
 * then hands every event to the default FrameLayout touch handling and returns its result.
 */
package cn.mm.hkstp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class GestureSlideLayout extends FrameLayout {

    public GestureSlideLayout(Context context) {
        super(context);
    }

    public GestureSlideLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GestureSlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Other actions, such as cancel, pass through the switch untouched.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                double startX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                double endY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                double endY2 = event.getY();
                break;
        }
        return super.onTouchEvent(event);
    }
}
