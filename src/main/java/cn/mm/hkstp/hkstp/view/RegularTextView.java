/*
 * TextView, inflated from XML, that uses the English regular typeface when the language setting is
 * 0 and the Chinese typeface when it is 1.
 */
package cn.mm.hkstp.hkstp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.mm.hkstp.ApplicationLoader;

import milatro.core.BaseApplication;

public class RegularTextView extends TextView {
    private Context mContext;

    public RegularTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTextStyle();
    }

    private void initTextStyle() {
        Typeface typeface = null;
        // The application context must be a BaseApplication. Other language values leave typeface
        // null when it is passed to setTypeface.
        int lan =((BaseApplication)mContext.getApplicationContext()).getLanguageSettingPref();
        switch (lan){
            case 0:
                typeface = ApplicationLoader.getEnRegularTypeface(mContext);
                break;
            case 1:
                typeface = ApplicationLoader.getZhTypeface(mContext);
                break;
        }
        setTypeface(typeface);
    }
}
