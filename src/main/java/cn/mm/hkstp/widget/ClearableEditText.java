/*
 * Keeps the end compound drawable in step with focus and text through updateClearButton, called
 * from init, after each text change and on each focus change. onTouchEvent treats a finger lifted
 * over that drawable as a clear, and the resulting text change hides the button again.
 */
package cn.mm.hkstp.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import cn.mm.hkstp.R;

/**
 * Text field with a clear button at its end, shown while it has focus and text; a tap on the
 * button empties the field. Focus is followed through onFocusChanged, so the screen's own focus
 * listener stays free.
 */
public class ClearableEditText extends EditText {

    private Drawable clearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // setCompoundDrawables draws with the drawable's own bounds, unlike its
        // WithIntrinsicBounds variant, so without these bounds the button would have zero size.
        clearDrawable = getResources().getDrawable(R.drawable.widget_ic_clear);
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearButton();
            }
        });
        // Sets the starting state, which is hidden since a new field has no focus.
        updateClearButton();
    }

    public void setTextString(String text) {
        setText(text);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] d = getCompoundDrawables();
        boolean show = clearDrawable != null && isFocused() && length() > 0;
        // The start, top and bottom drawables are passed back unchanged, so only the end slot
        // changes.
        setCompoundDrawables(d[0], d[1], show ? clearDrawable : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only counts while the button is shown; with width 400, right padding 16 and a 48-wide
        // drawable, touches at x from 336 onward clear the field.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            // Consuming the lift keeps the base class from moving the cursor or handling the tap.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
