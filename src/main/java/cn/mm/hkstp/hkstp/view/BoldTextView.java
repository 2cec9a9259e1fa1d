/*
 * TextView whose typeface follows the application's language setting: 0 selects the English bold
 * face and 1 the Chinese face. Each of the three constructors, whether the view is created in code
 * or from XML with or without a style attribute, ends by calling initTextStyle.
 */
package cn.mm.hkstp.hkstp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.mm.hkstp.ApplicationLoader;

import milatro.core.BaseApplication;

public class BoldTextView extends TextView{
    private Context mContext;
    public BoldTextView(Context context) {
        super(context);
        mContext =context;
        initTextStyle();
    }

    public BoldTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initTextStyle();

    }

    public BoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTextStyle();
    }

    private void initTextStyle() {
        Typeface typeface = null;
        // Requires the application context to be a BaseApplication. A language value outside 0 and
        // 1 falls through the switch and passes null to setTypeface.
        int lan =((BaseApplication)mContext.getApplicationContext()).getLanguageSettingPref();
        switch (lan){
            case 0:
                typeface = ApplicationLoader.getEnBoldTypeface(mContext);
                break;
            case 1:
                typeface = ApplicationLoader.getZhTypeface(mContext);
                break;
        }
        setTypeface(typeface);
    }
}
