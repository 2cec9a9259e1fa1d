package cn.mm.hkstp.widget.circleDrawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Red badge with a white rim and centred text; radius is used as the full diameter, matching
 * getIntrinsicWidth and getIntrinsicHeight.
 */
public class CircleTextDrawable extends Drawable {
    private Paint mPaintWhite = new Paint();
    private Paint mPaint;
    private RectF mRect = null;
    private Paint mTextPaint;
    private int radius;
    private String drawText;

    public CircleTextDrawable(int radius, String text) {
        mPaintWhite.setAntiAlias(true);
        mPaintWhite.setColor(Color.WHITE);
        mPaint = new Paint();
        mRect = new RectF(0, 0, radius, radius);
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.RED);
        this.mTextPaint = new Paint();
        this.mTextPaint.setColor(Color.WHITE);
        this.mTextPaint.setTextSize(10);
        this.radius = radius;
        this.drawText = text;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(this.radius/2, this.radius/2, this.radius/2, mPaintWhite);
        // The red disc is one pixel smaller and shifted up-left, leaving a white edge; radius 20
        // gives white r10 at (10,10), red r9 at (9,9).
        canvas.drawCircle(this.radius/2-1, this.radius/2-1, this.radius/2-1, mPaint);
        Rect rect = new Rect();
        this.mTextPaint.getTextBounds(drawText, 0, drawText.length(), rect);
        Paint.FontMetricsInt fmi = this.mTextPaint.getFontMetricsInt();
        int baselineY = (this.radius - fmi.bottom + fmi.top) / 2 - fmi.top;
        // Centres the text horizontally, then nudges it 3px left and down.
        canvas.drawText(this.drawText, this.radius/2-rect.width()/2-3, baselineY+3, this.mTextPaint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return 0;
    }
    @Override
    public int getIntrinsicWidth() {
        return this.radius;
    }
    @Override
    public int getIntrinsicHeight() {
        return this.radius;
    }
}
