package cn.mm.hkstp.widget.linearlayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mm.hkstp.R;

/**
 * Two text views sharing the row equally, left text aligned left and right text aligned right.
 */
public class DoubleTextView extends LinearLayout{
    private Context mContext;
    private TextView leftTextView ;
    private TextView rightTextView ;
    public LayoutParams layoutParamsWW = null;
    public LayoutParams layoutParamsMM = null;
     int textColor = Color.BLACK;
     float textSize = 12;
     String rightStr;
    private String leftStr;


    /**
     * With this constructor the text is black at 12 sp and both strings null until setDoubleText.
     */
    public DoubleTextView(Context context) {
        super(context);
        ininBar(context);
    }

    public DoubleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        //获取自定义属性和默认值
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DoubleTextView);
        // Indices are positions in the DoubleTextView styleable array and must follow its declared
        // attribute order.
        textColor = ta.getColor(0, textColor);
        // Size defaults to 12 and goes to setTextSize, which treats it as sp.
        textSize = ta.getInt(3, 12);
        leftStr = ta.getString(1);
        rightStr = ta.getString(2);
        ta.recycle();//回收

        ininBar(context);
    }

    public void ininBar(Context context){
        mContext=context;
        //在这里进行控件的初始化
        setOrientation(HORIZONTAL);
        layoutParamsWW = new LayoutParams(0, LayoutParams.MATCH_PARENT);
        layoutParamsMM = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParamsMM.gravity = Gravity.CENTER_VERTICAL;
        setLayoutParams(layoutParamsMM);
        setWeightSum(2);

        leftTextView =new TextView(mContext);
        layoutParamsWW.weight = 1.0f;
        leftTextView.setLayoutParams(layoutParamsWW);
        leftTextView.setGravity(Gravity.LEFT);
        leftTextView.setTextColor(textColor);
        leftTextView.setTextSize(textSize);

        rightTextView =new TextView(mContext);
        // Both views share one params object, so each gets weight 1 of weightSum 2, half the
        // width.
        rightTextView.setLayoutParams(layoutParamsWW);
        rightTextView.setGravity(Gravity.RIGHT);
        rightTextView.setTextColor(textColor);
        rightTextView.setTextSize(textSize);

        leftTextView.setText(leftStr);
        rightTextView.setText(rightStr);

        addView(leftTextView);
        addView(rightTextView);

    }
@NonNull

    public void setDoubleText(String leftStr,String rightStr){

        leftTextView.setText(leftStr);
        rightTextView.setText(rightStr);
    }

}
