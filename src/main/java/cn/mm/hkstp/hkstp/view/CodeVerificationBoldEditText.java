/*
 * EditText for entering codes that uses the English bold typeface whatever the language setting
 * is; it can only be created from XML with attributes.
 */
package cn.mm.hkstp.hkstp.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.mm.hkstp.ApplicationLoader;

/**
 * 验证码用的自定义edit，使用英文粗体字体
 */
public class CodeVerificationBoldEditText extends EditText{

    private Context mContext;
    public CodeVerificationBoldEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initTextStyle();
    }

    private void initTextStyle() {
        Typeface typeface = ApplicationLoader.getEnBoldTypeface(mContext);
        setTypeface(typeface);
    }
}
