/*
 * A relative layout that observes location updates and draws a red dot when the reported building
 * equals the code set through setBuildingCode. update flips a flag and invalidates. onDraw then
 * paints the dot over the layout's background and beneath its children.
 */
package cn.mm.hkstp.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import cn.mm.hkstp.map.entity.UpdateLocationBadge;

import java.util.Observable;
import java.util.Observer;

/**
 * 地图上的类别List，当定位到其中某项的楼栋时，在该类别上显示一个红点
 */
public class LocationBadgeRelativeLayout extends RelativeLayout implements Observer {
    private boolean isBadgeVisible = false;
    /**
     * Stays 0 until setBuildingCode is called, so before then an update for building 0 shows the
     * dot.
     */
    private int mBuildingCode;

    public LocationBadgeRelativeLayout(Context context) {
        super(context);
        // A ViewGroup skips onDraw by default; clearing this flag lets the badge be painted.
        setWillNotDraw(false);
    }

    public LocationBadgeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public LocationBadgeRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
    }

    /**
     * Draws a red dot with radius 5 px at x 50 px, vertically centered.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isBadgeVisible) {
            int viewWidth = getWidth();
            int viewHeight = getHeight();
            final int defaultRight = getPaddingRight();
            int dotCircleX = 50;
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
            // Only the building is compared; the floor carried by the update is ignored here.
            if (building == mBuildingCode) {
                isBadgeVisible = true;
            } else {
                isBadgeVisible = false;
            }
            invalidate();
        }
    }

    public void setBuildingCode(int buildingCode) {
        this.mBuildingCode = buildingCode;
    }
}
