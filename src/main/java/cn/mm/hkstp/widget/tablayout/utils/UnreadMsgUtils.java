package cn.mm.hkstp.widget.tablayout.utils;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

public class UnreadMsgUtils {

    /**
     * The view's parent must be a RelativeLayout; its params are cast to
     * RelativeLayout.LayoutParams.
     */
    public static void show(RoundTextView rtv, int num) {
        if (rtv == null)
            return;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rtv.getLayoutParams();
        DisplayMetrics dm = rtv.getResources().getDisplayMetrics();
        RoundViewDelegate delegate= rtv.getDelegate();
        rtv.setVisibility(View.VISIBLE);
        // Zero or negative counts show a blank dot; at density 2 it is 10 by 10 px.
        if (num <= 0) {//圆点,设置默认宽高
            delegate.setStrokeWidth(0);
            rtv.setText("");
            lp.width = (int) (5 * dm.density);
            lp.height = (int) (5 * dm.density);
            rtv.setLayoutParams(lp);
        } else {// 数字
            lp.height = (int) (18 * dm.density);
            if (num > 0 && num < 10) {//圆
                lp.width = (int) (18 * dm.density);
                rtv.setPadding(0, 0, 0, 0);
                rtv.setText(num + "");
            } else if (num > 9 && num < 100) {//圆角矩形,设置宽度为包裹内容
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rtv.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                rtv.setText(num +"");
            } else {//数字超过两位,显示99+
                lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                rtv.setPadding((int) (6 * dm.density), 0, (int) (6 * dm.density), 0);
                rtv.setText("99+");
            }
            rtv.setLayoutParams(lp);
        }
    }
}
