/*
 * EditText whose typeface follows the application's language setting: 0 selects the English
 * regular face and 1 the Chinese face. All three constructors, for views created in code or from
 * XML with or without a style attribute, finish by calling initTextStyle, so every instance is
 * styled the same way.
 */
package cn.mm.hkstp.hkstp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.mm.hkstp.ApplicationLoader;

import milatro.core.BaseApplication;

public class RegularEditText extends EditText {
    private Context mContext;

    public RegularEditText(Context context) {
        super(context);
        mContext = context;
        initTextStyle();
    }

    public RegularEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initTextStyle();
    }

    public RegularEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTextStyle();
    }

    private void initTextStyle() {
        Typeface typeface = null;
        // The cast requires the application to be a BaseApplication. Any language value other than
        // 0 or 1 leaves typeface null for setTypeface.
        int lan = ((BaseApplication) mContext.getApplicationContext()).getLanguageSettingPref();
        switch (lan) {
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
