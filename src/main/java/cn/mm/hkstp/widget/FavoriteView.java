/*
 * A checkable button whose background and text color are built in code from two caller-supplied
 * colors. setStateListDrawable makes a white rounded shape with a thin border in the normal color
 * for the unchecked state and a solid shape in the select color for the checked state. It then
 * pairs these with text colors from createColorStateList. Until it is called, the view keeps its
 * default look.
 */
package cn.mm.hkstp.widget;

import android.common.DensityUtils;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public class FavoriteView extends CompoundButton {

    public FavoriteView(Context context) {
        this(context, null);
    }

    public FavoriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Created once per view and reused, so each call to setStateListDrawable appends more state
     * entries to this same drawable.
     */
    private StateListDrawable stateListDrawable = new StateListDrawable();

    public void setStateListDrawable(int normalColor, int selectColor) {
        GradientDrawable normalDrawable = new GradientDrawable(); // 创建drawable
        normalDrawable.setColor(getResources().getColor(android.R.color.white));
        normalDrawable.setStroke(DensityUtils.dp2px(1), normalColor);
        normalDrawable.setCornerRadius(DensityUtils.dp2px(20));

        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, normalDrawable);// 默认

        GradientDrawable selectDrawable = new GradientDrawable(); // 创建drawable
        selectDrawable.setColor(selectColor);
        selectDrawable.setCornerRadius(DensityUtils.dp2px(20));

        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, selectDrawable);// 选中

        // 设置背景色
        setBackground(stateListDrawable);

        refreshDrawableState();
        // 设置文本颜色
        setTextColor(createColorStateList(normalColor, getResources().getColor(android.R.color.white)));
    }

    /**
     * Maps unchecked to the first color and checked to the second; setStateListDrawable passes
     * white, so checked text shows white on the select-color fill.
     */
    private ColorStateList createColorStateList(int normal, int pressed) {
        int[] colors = new int[]{normal, pressed};
        int[][] states = new int[2][];
        states[0] = new int[]{-android.R.attr.state_checked};
        states[1] = new int[]{android.R.attr.state_checked};
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    @Override
    public void toggle() {
        super.toggle();
    }

}
