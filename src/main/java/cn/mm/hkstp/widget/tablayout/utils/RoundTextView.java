/*
 * Builds a badge text view whose background comes from a RoundViewDelegate. The background is
 * applied once when the view is built and again after each layout, when the height, and so the
 * corner radius, is known.
 */
package cn.mm.hkstp.widget.tablayout.utils;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Unread badge: white centred text on the rounded background drawn by its RoundViewDelegate.
 */
public class RoundTextView extends TextView {

    private final RoundViewDelegate delegate;

    public RoundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        delegate = new RoundViewDelegate(this);
        setGravity(Gravity.CENTER);
        setTextColor(Color.WHITE);
        // The view has no height yet, so the corners start square until the first layout.
        delegate.setBgSelector();
    }

    public RoundViewDelegate getDelegate() {
        return delegate;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // corners follow the height
        delegate.setBgSelector();
    }
}
