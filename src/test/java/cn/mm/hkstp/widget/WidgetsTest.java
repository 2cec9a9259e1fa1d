/*
 * Robolectric tests of two widgets, driven only through their public calls. The picker test builds
 * a BottomPickerPopupWindow over four strings and lays out its content view. It drags the
 * WheelView with touch events and lets the main looper and the wheel's scroll settle. It then
 * clicks submit, reads the value the callback got, swaps the data and records what the wheel
 * draws. The badge test calls UnreadMsgUtils.show on a RoundTextView inside a RelativeLayout with
 * a small count, a large count and zero, and checks text, size and background after each.
 */
package cn.mm.hkstp.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.mm.hkstp.R;
import cn.mm.hkstp.widget.tablayout.utils.RoundTextView;
import cn.mm.hkstp.widget.tablayout.utils.UnreadMsgUtils;
import cn.mm.hkstp.widget.wheelmenu.BottomPickerPopupWindow;
import cn.mm.hkstp.widget.wheelmenu.WheelView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {

    @Test
    public void pickerReturnsTheItemDraggedToTheMiddle() {
        Context context = RuntimeEnvironment.getApplication();
        BottomPickerPopupWindow picker = new BottomPickerPopupWindow(context, 1,
                new ArrayList<String>(Arrays.asList("Tower 1", "Tower 2", "Tower 3", "Tower 4")));
        // A one-slot array lets the anonymous callback store the value, since a captured local
        // must be effectively final.
        final String[] picked = new String[1];
        picker.setDialogCallback(new BottomPickerPopupWindow.PickerDialogCallback() {
            @Override
            public void dialogdo(String date) {
                picked[0] = date;
            }
        });
        View root = picker.getContentView();
        // Width is fixed at 480 px and height is left unspecified so the view picks its own.
        // Without this measure and layout the wheel's height would be 0, making rowHeight 0 and
        // the drag below move nowhere.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        WheelView wheel = (WheelView) root.findViewById(R.id.companies);
        // A quarter of the wheel's height is the unit the drag below is sized in.
        int rowHeight = wheel.getHeight() / 4;

        // a slow drag of 1.4 rows upwards, then release: the wheel snaps to the nearest item
        long t = SystemClock.uptimeMillis();
        float y = wheel.getHeight() / 2f;
        // Every event shares downTime t, so the down, moves and up form one gesture starting at
        // the wheel's vertical centre.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0));
        for (int i = 1; i <= 7; i++) {
            // Seven moves 100 ms apart, each 0.2 rowHeight higher than the start. With rowHeight
            // 60 px the last one is 84 px up, so 1.4 rows in 700 ms.
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 100, y - i * 0.2f * rowHeight, 0));
        }
        // The up lands where the last move was, so the release adds no further movement.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 100, y - 1.4f * rowHeight, 0));
        // Twenty 50 ms steps give one second of looper time. computeScroll is called by hand
        // because the wheel is never drawn here, and drawing is what normally calls it.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            wheel.computeScroll();
        }

        // picked[0] is read straight after the click, so the callback has to run inside
        // performClick.
        root.findViewById(R.id.btnSubmit).performClick();
        assertEquals("Tower 3", picked[0]);

        // new data: the wheel shows it
        picker.setData(new ArrayList<String>(Arrays.asList("Jan", "Feb", "Mar")));
        final List<String> shown = new ArrayList<String>();
        // Only this drawText overload is recorded. The assertion below therefore expects the wheel
        // to draw exactly the three new items through it, in order, and no other text through it.
        wheel.draw(new Canvas(Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                shown.add(text);
            }
        });
        assertEquals(Arrays.asList("Jan", "Feb", "Mar"), shown);
    }

    @Test
    public void badgeShowsTheCountOrADot() {
        Context context = RuntimeEnvironment.getApplication();
        // Expected sizes are dp times density cut to int. At density 1.5, 18 dp is 27 px and 5 dp
        // is 7 px.
        float density = context.getResources().getDisplayMetrics().density;
        RelativeLayout parent = new RelativeLayout(context);
        RoundTextView badge = new RoundTextView(context, null);
        // The badge starts hidden with 0 by 0 layout params, so the visibility and width checked
        // below can only come from show.
        badge.setVisibility(View.GONE);
        parent.addView(badge, new RelativeLayout.LayoutParams(0, 0));

        UnreadMsgUtils.show(badge, 7);
        // Sizes are read after a layout pass, since getWidth and getHeight keep their old values
        // until one runs.
        layout(parent);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("7", badge.getText().toString());
        assertEquals((int) (18 * density), badge.getWidth());
        GradientDrawable background = (GradientDrawable) badge.getBackground();
        // A corner radius of half the height gives fully round ends; it is compared within 0.01
        // px.
        assertEquals(badge.getHeight() / 2f, background.getCornerRadius(), 0.01f);
        // The stroke is expected to be one dp cut to whole pixels, as recorded by the drawable's
        // shadow.
        assertEquals((int) density, shadowOf(background).getStrokeWidth());

        UnreadMsgUtils.show(badge, 120);
        // A three-digit count such as 120 shows as 99+. Only the text is checked, so no layout
        // pass is needed.
        assertEquals("99+", badge.getText().toString());
        UnreadMsgUtils.show(badge, 5);
        // A single digit leaves no horizontal padding.
        assertEquals(0, badge.getPaddingLeft() + badge.getPaddingRight());

        // Zero turns the badge into a dot: no text, 5 dp wide and no stroke.
        UnreadMsgUtils.show(badge, 0);
        layout(parent);
        assertEquals("", badge.getText().toString());
        assertEquals((int) (5 * density), badge.getWidth());
        // The drawable fetched earlier is checked again, so this expects show to change that same
        // background object.
        assertEquals(0, shadowOf(background).getStrokeWidth());
    }

    /**
     * Measures and lays out the view at exactly 480 by 480 px.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 480);
    }
}
