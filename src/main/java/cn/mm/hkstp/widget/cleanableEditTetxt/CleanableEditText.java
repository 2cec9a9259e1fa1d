package cn.mm.hkstp.widget.cleanableEditTetxt;

import android.content.Context;
import android.util.AttributeSet;

import cn.mm.hkstp.widget.ClearableEditText;

/**
 * The search screen's field: a text field with the same clear button as ClearableEditText.
 */
public class CleanableEditText extends ClearableEditText {

    public CleanableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
