package cn.mm.hkstp.widget.tablayout.utils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/**
 * Background settings of a round view (red fill, white stroke, corners of half the height, so a
 * square view is a circle); each change re-applies the background.
 */
public class RoundViewDelegate {

    private final View view;
    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor = Color.RED;
    private int strokeColor = Color.WHITE;
    private int strokeWidth;

    public RoundViewDelegate(View view) {
        this.view = view;
        strokeWidth = (int) view.getResources().getDisplayMetrics().density;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        setBgSelector();
    }

    void setBgSelector() {
        background.setColor(backgroundColor);
        background.setCornerRadius(view.getHeight() / 2f);
        background.setStroke(strokeWidth, strokeColor);
        view.setBackgroundDrawable(background);
    }
}
