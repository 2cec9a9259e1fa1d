/*
 * Runs a splash screen that plays a timed animation while an asynchronous booking lookup keyed by
 * the device id runs alongside it, then opens one of two home screens. onCreate decodes and scales
 * both background bitmaps, which onStart needs for its scroll distances, and starts the request
 * through booting. The HTTP callback writes isBookingedState, and the animation end writes
 * animationState. Whichever of the two finishes second triggers navigation, or a 2000 ms delayed
 * fallback does. isAvailable and the isFinishing checks keep a late result from acting after a
 * result was taken or the screen closed.
 */
package cn.mm.hkstp.hkstp;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.common.DensityUtils;
import android.common.DeviceUtility;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.toastor.Toaster;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.invokeItem.IsBookingedByDeviceTokenInvokeItem;

import milatro.core.ZBaseActivity;

public class HkstpSplashActivity extends ZBaseActivity {

    private Activity mActivity;

    private ImageView iv1;
    private ImageView iv2;
    private ImageView iv3;

    /**
     * Gate for the HTTP callbacks, which act only while it is true. It is cleared when a result is
     * accepted, when a home screen is launched and in onDestroy.
     */
    private boolean isAvailable = true;

    private int mScreenWidth;
    private Bitmap bitmap1;
    private Bitmap bitmap2;

    private int isBookingedState = IsBookingedState.NotStarted;
    private int animationState = AnimationState.NotStated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_hkstp_splash);
        // The bitmaps are scaled to 1.2 times this width, so onStart pans them by the remaining
        // 0.2. On a 1080 px screen the pan is 1296 - 1080 = 216 px.
        mScreenWidth = getWindowManager().getDefaultDisplay().getWidth();

        iv1 = (ImageView) findViewById(R.id.hkstp_splash_iv_1);
        bitmap1 = scaleBitmap(R.drawable.hkstp_splash_iv_1);
        iv1.setImageBitmap(bitmap1);

        iv2 = (ImageView) findViewById(R.id.hkstp_splash_iv_2);
        // iv2 starts fully transparent so that onStart can fade it in over iv1.
        iv2.setAlpha(0);
        bitmap2 = scaleBitmap(R.drawable.hkstp_splash_iv_2);
        iv2.setImageBitmap(bitmap2);

        iv3 = (ImageView) findViewById(R.id.hkstp_splash_iv_3);
        // With MATRIX the drawable is drawn unscaled from the top-left, so widening the view
        // uncovers the text from left to right instead of stretching it.
        iv3.setScaleType(ImageView.ScaleType.MATRIX);

        booting();
    }

    @SuppressWarnings("deprecation")
    private Bitmap scaleBitmap(int id) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id, options);
        // Scale is screen width × 1.2 / decoded width, and both axes use it so the aspect ratio
        // holds. For example, 1080 × 1.2 / 900 = 1.44 gives a 1296 px wide bitmap.
        float scale = (float) (getWindowManager().getDefaultDisplay().getWidth() * 1.2 / bitmap.getWidth());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both images pan by the same overshoot while iv1 fades out and iv2 fades in. The ofInt
        // alpha animation goes through setAlpha(int), which takes 0 to 255.
        ObjectAnimator animator1 = ObjectAnimator.ofInt(iv1, "scrollX", 0, bitmap1.getWidth() - mScreenWidth);
        ObjectAnimator animator2 = ObjectAnimator.ofInt(iv1, "alpha", 255, 0);
        ObjectAnimator animator3 = ObjectAnimator.ofInt(iv2, "scrollX", 0, bitmap2.getWidth() - mScreenWidth);
        ObjectAnimator animator4 = ObjectAnimator.ofInt(iv2, "alpha", 0, 255);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(animator1, animator2, animator3, animator4);

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Anchors iv3's right edge to the screen's right edge.
                int leftMargin = DensityUtils.getScreenWidth(mActivity) - iv3.getWidth();
                ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.leftMargin = leftMargin;
                // For example, a bitmap2 height of 1600 and a 72 px status bar give 1000 + 72 =
                // 1072 px from the top.
                lp.topMargin = (bitmap2.getHeight() * 5 / 8) + getStatusBarHeight();
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lp);
                iv3.setLayoutParams(layoutParams);
                ViewWrapper wrapper = new ViewWrapper(iv3);
                // ImageView has no int "width" property for ObjectAnimator, so the wrapper
                // animates the layout params width from 0 up to the width iv3 was measured at.
                ObjectAnimator animator5 = ObjectAnimator.ofInt(wrapper, "width", 0, iv3.getMeasuredWidth());
                animator5.setDuration(1500);
                animator5.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        iv3.setVisibility(View.VISIBLE);
                        iv3.setImageResource(R.drawable.hkstp_splash_iv_text_start);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        iv3.setImageResource(R.drawable.hkstp_splash_iv_text_end);
                        // Recorded before the checks below, so that a network result arriving
                        // later can navigate at once from its own callback.
                        animationState = AnimationState.End;
                        if (isBookingedState == IsBookingedState.SuccessStart1) {
                            startFirstHome();
                        } else if (isBookingedState == IsBookingedState.SuccessStart2) {
                            startSecondHome();
                        } else if (isBookingedState == IsBookingedState.FailedStart1) {
                            startFirstHome();
                        } else {
                            // No usable result yet, so give the request 2000 ms more. If state is
                            // still NotStarted after that, it falls through to the first home
                            // screen.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isBookingedState == IsBookingedState.SuccessStart1) {
                                        startFirstHome();
                                    } else if (isBookingedState == IsBookingedState.SuccessStart2) {
                                        startSecondHome();
                                    } else if (isBookingedState == IsBookingedState.FailedStart1) {
                                        startFirstHome();
                                    } else {
                                        startFirstHome();
                                    }
                                }
                            }, 2000);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator5.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.setDuration(2000);
        set.start();
    }

    private int getStatusBarHeight() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height.
        int statusBarHeight = frame.top;
        return statusBarHeight;
    }

    //判断当前设备号的预定状态
    private void booting() {
        // The request runs while the animation plays. Its outcome is handled only through the
        // callbacks below.
        IsBookingedByDeviceTokenInvokeItem invokeItem = new IsBookingedByDeviceTokenInvokeItem(DeviceUtility.getDeviceId(mActivity));
        HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(invokeItem, 0, new HttpEngineCallback() {
            @Override
            public void handleSuccess(HttpInvokeItem invokeItem, boolean cache) {
                if (isAvailable) {
                    // The result is unboxed from a Boolean, so the result object must be a
                    // non-null Boolean.
                    boolean isBookingedByDeviceToken = (Boolean) invokeItem.getResultObject();
                    // A positive answer is accepted even from cache. A negative cached answer is
                    // ignored, and the code waits for the fresh response.
                    if (isBookingedByDeviceToken) {
                        isAvailable = false;
                        isBookingedState = IsBookingedState.SuccessStart2;
                        if (animationState == AnimationState.End) {
                            startSecondHome();
                        }

                    } else {
                        if (!cache) {
                            isAvailable = false;
                            isBookingedState = IsBookingedState.SuccessStart1;
                            if (animationState == AnimationState.End) {
                                startFirstHome();
                            }
                        }
                    }
                }
            }

            @Override
            public void handleFailure(HttpInvokeItem invokeItem, boolean cache) {
                if (isAvailable) {
                    // Only a non-cache failure is acted on: it shows the network toast, records
                    // FailedStart1 and falls back to the first home screen.
                    if (!cache) {
                        isAvailable = false;
                        isBookingedState = IsBookingedState.FailedStart1;
                        Toaster.toast(R.string.network_disable);
                        if (animationState == AnimationState.End) {
                            startFirstHome();
                        }
                    }
                }
            }
        });
    }

    private void startSecondHome() {
        // A screen is started once: not again after one was started, nor after the user left.
        if (isFinishing()) {
            return;
        }
        // Stops any later HTTP callback from changing state once navigation has begun.
        isAvailable = false;
        Intent intent = new Intent(mActivity, HkstpSecondHomeActivity.class);
        startActivity(intent);
        // Only this path applies the fade transition, while startFirstHome uses the default one.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    private void startFirstHome() {
        // Guards against a second launch when both the delayed fallback and a callback reach
        // navigation.
        if (isFinishing()) {
            return;
        }
        isAvailable = false;
        Intent intent = new Intent(mActivity, HkstpFirstHomeActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any response that arrives after the activity has been destroyed.
        isAvailable = false;
    }

    /**
     * Plain int constants for isBookingedState, which starts at NotStarted (0).
     */
    public static class IsBookingedState {
        public final static int NotStarted = 0;
        public final static int SuccessStart1 = 1;
        public final static int SuccessStart2 = 2;
        public final static int FailedStart1 = 3;
        public final static int Failed = 4;
    }

    public static class AnimationState {
        public final static int NotStated = 0;
        public final static int End = 1;
    }

    /**
     * Exposes a "width" getter and setter pair that ObjectAnimator finds by name. setWidth
     * requests a layout so that each frame's width takes effect.
     */
    class ViewWrapper {
        private View mTarget;

        public ViewWrapper(View target) {
            mTarget = target;
        }

        public int getWidth() {
            return mTarget.getLayoutParams().width;
        }

        public void setWidth(int width) {
            mTarget.getLayoutParams().width = width;
            mTarget.requestLayout();
        }
    }
}
