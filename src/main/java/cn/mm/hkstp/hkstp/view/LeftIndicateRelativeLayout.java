/*
 * RelativeLayout that draws a filled triangle on its left edge, on top of its children. The
 * triangle's base runs along the whole left side and its apex sits 20dp inward at mid-height. The
 * triangle starts in one colour and switches to a second colour once change is called.
 */
package cn.mm.hkstp.hkstp.view;

import android.common.DensityUtils;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 左侧绘制三角形指示的布局
 */

public class LeftIndicateRelativeLayout extends RelativeLayout {


    private Paint mPaint;
    private Path mPath;

    public LeftIndicateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initCanvasConfig();
    }

    private void initCanvasConfig() {
        mPaint = new Paint();
        mPath = new Path();
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(1);
        mPaint.setColor(Color.parseColor("#68BFAE"));
    }


    /**
     * Left empty so the layout paints nothing of its own; the triangle is drawn in dispatchDraw
     * instead.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawing after super.dispatchDraw places the triangle over the child views.
        super.dispatchDraw(canvas);
        mPath.reset();
        mPath.moveTo(0, 0);
        // For example, at a measured height of 100px the path runs from (0,0) to (dp2px(20),50) to
        // (0,100) and then closes back to the origin.
        mPath.lineTo(DensityUtils.dp2px(20), getMeasuredHeight() / 2);
        mPath.lineTo(0, getMeasuredHeight());
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }

    public void change() {
        mPaint.setColor(Color.parseColor("#757575"));
        // invalidate schedules a redraw, so the triangle shows the new colour.
        invalidate();
    }
}
