/*
 * Draws a scrolling vertical picker driven by one scroll offset, position. Drags add to it; flings
 * and snaps animate it through the Scroller and computeScroll. setPosition clamps the offset and
 * derives currentItem, which onDraw highlights. A touch that ends without a fling, or a fling that
 * stops between rows, snaps to the nearest row.
 */
package cn.mm.hkstp.widget.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

/**
 * Vertical picker: shows the adapter's items in visibleItems rows, the current item in the middle
 * row. Dragging or flinging scrolls the list; on release it snaps to the nearest item.
 */
public class WheelView extends View {

    private WheelAdapter adapter;
    private int visibleItems = 5;
    private int currentItem = 0;
    // scroll position in px: item i sits in the middle row when position == i * itemHeight
    private int position = 0;
    private final int itemHeight;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final Scroller scroller;
    private final GestureDetector gestureDetector;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.LTGRAY);
        // Rows are twice the text size: at 18sp on a density-2 screen the text is 36px and a row
        // is 72px.
        itemHeight = (int) (textSize * 2);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching stops a running fling or snap, so the finger takes over at the current
                // offset.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so the list moves up and later
                // items reach the middle row.
                setPosition(position + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // An upward fling has a negative velocity, hence the sign change; the fling is
                // bounded to 0..maxPosition.
                scroller.fling(0, position, 0, (int) -velocityY, 0, 0, 0, maxPosition());
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // a tap on a row picks that row
                int rows = Math.round((e.getY() - getHeight() / 2f) / itemHeight);
                // With a height of 360 and rows of 72, a tap at y 300 gives round(120 / 72) = 2,
                // two items below the current one; scrollToItem clamps the result.
                scrollToItem(currentItem + rows);
                return true;
            }
        });
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        setCurrentItem(0);
        requestLayout();
    }

    /**
     * Out-of-range indexes are clamped to the first or last item.
     */
    public void setCurrentItem(int index) {
        scroller.forceFinished(true);
        // Stopping the scroller first keeps computeScroll from moving the offset away again.
        setPosition(index * itemHeight);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private int maxPosition() {
        int count = adapter == null ? 0 : adapter.getItemsCount();
        // With no adapter or no items this is 0, so position stays at 0.
        return Math.max(0, (count - 1) * itemHeight);
    }

    private void setPosition(int newPosition) {
        position = Math.max(0, Math.min(maxPosition(), newPosition));
        // With rows of 72, position 107 gives round(1.49) = 1 and 108 gives round(1.5) = 2.
        currentItem = Math.round((float) position / itemHeight);
        invalidate();
    }

    private void scrollToItem(int index) {
        int target = Math.max(0, Math.min(maxPosition(), index * itemHeight));
        scroller.forceFinished(true);
        scroller.startScroll(0, position, 0, target - position);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // A tap or fling has already started the scroller while gestureDetector handled this
        // event, so only a plain drag is snapped here.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            scrollToItem(currentItem);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Runs once per frame while the scroller moves, since setPosition invalidates and the
            // next draw calls computeScroll again.
            setPosition(scroller.getCurrY());
            // On the frame a fling ends between rows, this starts a snap; a finished snap is
            // already on a row, so it stops.
            if (scroller.isFinished() && position != currentItem * itemHeight) {
                scrollToItem(currentItem);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int length = adapter == null ? 0 : adapter.getMaximumLength();
        int width = (int) (Math.max(length, 1) * textPaint.measureText("0")) + getPaddingLeft() + getPaddingRight();
        int height = visibleItems * itemHeight + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float center = getHeight() / 2f;
        canvas.drawLine(0, center - itemHeight / 2f, getWidth(), center - itemHeight / 2f, linePaint);
        canvas.drawLine(0, center + itemHeight / 2f, getWidth(), center + itemHeight / 2f, linePaint);
        if (adapter == null) {
            return;
        }
        // Shifts the text down from the row's middle by half its ascent-to-descent span, which
        // centres it vertically.
        float baseline = -(textPaint.descent() + textPaint.ascent()) / 2f;
        // The items from one row above the top edge to one row below the bottom edge; the loop
        // clamps them to the adapter's range.
        int first = (position - (int) center) / itemHeight - 1;
        int last = (position + (int) center) / itemHeight + 1;
        for (int i = Math.max(0, first); i <= last && i < adapter.getItemsCount(); i++) {
            textPaint.setColor(i == currentItem ? Color.BLACK : Color.GRAY);
            canvas.drawText(adapter.getItem(i), getWidth() / 2f, center + i * itemHeight - position + baseline, textPaint);
        }
    }
}
