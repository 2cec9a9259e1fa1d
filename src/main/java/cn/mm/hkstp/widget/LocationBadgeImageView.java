/*
 * An image view that observes location updates and draws a red dot when the reported building and
 * floor match its own. Both values come from layout attributes. update compares them, stores the
 * outcome in a flag and invalidates, and onDraw paints the dot on the next draw pass.
 */
package cn.mm.hkstp.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.UpdateLocationBadge;

import java.util.Observable;
import java.util.Observer;

/**
 * 地图上的楼栋、楼层头像，当定位到该楼栋及楼层上时，在该头像上显示一个红点
 */
public class LocationBadgeImageView extends ImageView implements Observer {
    private boolean isBadgeVisible = false;
    private int mFloorNumber;
    private int mBuilding;

    /**
     * Built without attributes, building and floor stay 0, so the dot shows only for an update
     * reporting building 0, floor 0.
     */
    public LocationBadgeImageView(Context context) {
        super(context);
    }

    public LocationBadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.LocationBadgeImageView);  
        // Reads the styleable entries by index 0 and 1; a missing attribute yields -1.
        mBuilding = t.getInt(0, -1);
        mFloorNumber = t.getInt(1, -1);
        t.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isBadgeVisible) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            final int defaultRight = getPaddingRight();
            // A fixed 18 px from the left edge and centered vertically, with a radius of 5 px.
            int dotCircleX = 18;
            int dotCircleY = viewHeight / 2;
            Paint p = new Paint();
            p.setColor(Color.RED);
            p.setAntiAlias(true);
            p.setDither(true);
            p.setStyle(Paint.Style.FILL_AND_STROKE);
            canvas.drawCircle(dotCircleX, dotCircleY, 5, p);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof UpdateLocationBadge) {
            int building = ((UpdateLocationBadge) data).getBuilding();
            int floorNumber = ((UpdateLocationBadge) data).getFloorNumber();
            if (building == mBuilding && floorNumber == mFloorNumber) {
                isBadgeVisible = true;
            } else {
                isBadgeVisible = false;
            }
            invalidate();
        }
    }
}
