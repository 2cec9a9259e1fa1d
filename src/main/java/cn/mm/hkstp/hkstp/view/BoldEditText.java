/*
 * EditText, inflated from XML, that takes its typeface from the application's language setting: 0
 * gives the English bold face and 1 the Chinese face.
 */
package cn.mm.hkstp.hkstp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.mm.hkstp.ApplicationLoader;

import milatro.core.BaseApplication;

public class BoldEditText extends EditText{

    private Context mContext;
    public BoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTextStyle();
    }

    private void initTextStyle() {
        Typeface typeface = null;
        // The application context must be a BaseApplication or this cast fails. Any value other
        // than 0 or 1 leaves typeface null when it is passed to setTypeface.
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
