/*
 * Shows a draggable floating window by adding itself to the window manager as soon as it is
 * constructed. Construction inflates the layout, reads the screen width and places a toast-type
 * window of 200 by 200 pixels at the right side. Touch events then move the window by updating the
 * same shared layout params, and releasing snaps it to the left or right edge.
 */
package cn.mm.hkstp.widget;

import android.common.DensityUtils;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.mm.hkstp.R;

public class FloatView extends FrameLayout {

    private WindowManager mWindowManager;
    private WindowManager.LayoutParams mParams;
    private int mStatusBarHeight;
    private String TAG = this.getClass().getName();
    private int downX;
    private int downY;
    private int mWidth;
    private int mHeight;

    //初始化窗口
    private  void initView(){
        // 将要悬浮的布局加载到当前FrameLayout中
        inflate(getContext(), R.layout.float_view_layout,this);

        // Read once and reused both for the starting x and for the snap threshold in onTouchEvent.
        mWidth = DensityUtils.getScreenWidth(getContext());

        //1.获取系统wms服务
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);

        //2.设置窗口参数
        mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        //窗口类型：TOAST级别的系统窗口
        mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        //设置窗口格式
        mParams.format = PixelFormat.RGBA_8888;

        //窗口的flags：控制触碰事件的分离
        //NOT_FOCUSABLE:不能抢占焦点
        //NOT_TOUCH_MODAL : 非模态窗口：该窗口范围外的其他事件可以传到后面的窗口
        mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        //以屏幕左上角为坐标原点
        mParams.gravity = Gravity.LEFT | Gravity.TOP;

        //设置窗口的宽度和高度
        mParams.width = 200;
        mParams.height = 200;

        //窗口的x,y代表相对左上角的偏移值，初始放在屏幕右侧
        mParams.x = mWidth ;
        mParams.y = 200 ;

        //3.显示窗口
        mWindowManager.addView(this,mParams);
    }

    public FloatView(Context context, AttributeSet attrs){
        super(context,attrs);
        initView();
    }

    public FloatView(Context context) {
        super(context);
        initView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
            // Records the raw screen position so the first move has a reference point.
            case MotionEvent.ACTION_DOWN:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                // 松手后贴靠到较近的一侧
                if (downX > (mWidth/2)){
                    mParams.x = mWidth;
                }else {
                    mParams.x = 0;
                }
                mWindowManager.updateViewLayout(this, mParams);
                break;
            case MotionEvent.ACTION_MOVE:
                // Adds only the distance moved since the previous event, then stores the new
                // position as the next reference; the compound assignment truncates the float
                // delta to int.
                mParams.x += event.getRawX() - downX;
                mParams.y += event.getRawY() - downY;
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                mWindowManager.updateViewLayout(this, mParams);
                break;
        }
        return super.onTouchEvent(event);
    }
}
