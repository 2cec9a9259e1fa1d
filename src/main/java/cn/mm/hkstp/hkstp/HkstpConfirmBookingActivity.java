/*
 * Lets the user type a visit access code and checks it with the booking server. On success it
 * replaces the code entry fragment with a confirmation of the returned booking. onCreate shows the
 * code fragment and looks up the views; onStart then attaches the next-button listener, after the
 * fragment field is set. The listener sends the code asynchronously behind a loading view. The
 * callback hides the loading view and then shows the confirmation and marks the second step as
 * current, shows the fragment's error line, or shows a network toast.
 */
package cn.mm.hkstp.hkstp;

import android.app.Activity;
import android.common.LoadViewUtils;
import android.common.http.HttpEngineCallback;
import android.common.http.HttpInvokeItem;
import android.common.http.config.HttpFactory;
import android.common.xutlis.toastor.Toaster;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.fragments.CodeVerificationFragment;
import cn.mm.hkstp.hkstp.fragments.ConfirmBookingFragment;
import cn.mm.hkstp.hkstp.invokeItem.CodeVerificationInvokeItem;
import cn.mm.hkstp.hkstp.view.LeftIndicateRelativeLayout;

import milatro.core.ZBaseActivity;

public class HkstpConfirmBookingActivity extends ZBaseActivity {
    private RelativeLayout leftIndicateRl;
    /**
     * The second step indicator is a custom layout; its change call runs once the code is
     * accepted.
     */
    private LeftIndicateRelativeLayout rightIndicateRl;
    private CodeVerificationFragment codeVerificationfragment;
    private ImageView backIv;
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_booking);
        mActivity = this;
        // Held in a field because onStart and the network callbacks reach it after onCreate
        // returns.
        codeVerificationfragment = new CodeVerificationFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, codeVerificationfragment);//将fragment添加到帧布局中
        ft.commit();
        initView();
        initWidgetListener();
    }

    private void initView() {
        leftIndicateRl = (RelativeLayout) findViewById(R.id.rl_confirm_booking_left_indicate);
        rightIndicateRl = (LeftIndicateRelativeLayout) findViewById(R.id.rl_confirm_booking_right_indicate);
        backIv = (ImageView) findViewById(R.id.iv_confirm_back);
    }

    private void initWidgetListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, setting a fresh listener on the code fragment each time.
        codeVerificationfragment.setOnNextClickedListener(new CodeVerificationFragment.OnNextClickedListener() {
            @Override
            public void onClick(String accessCode) {
                // Clears any earlier error before a new attempt, so a stale message is not left
                // beside it.
                codeVerificationfragment.setErrorResultIsVisiable(false);
                // An empty or null code never reaches the server; the toast in the else branch
                // asks for one instead.
                if (!TextUtils.isEmpty(accessCode)) {
                    LoadViewUtils.show(mActivity, "loading...");
                    CodeVerificationInvokeItem invokeItem = new CodeVerificationInvokeItem(accessCode);
                    HttpFactory.getInstance().getBookingHttpEngine().invokeAsync(invokeItem, 3, new HttpEngineCallback() {

                        @Override
                        public void handleSuccess(HttpInvokeItem item, boolean isCache) {
                            LoadViewUtils.dismiss();
                            // The screen is gone meanwhile (left, or made anew): nothing is shown.
                            if (isDestroyed()) {
                                return;
                            }
                            codeVerificationfragment.setErrorResultIsVisiable(false);
                            CodeVerificationInvokeItem invokeItem = (CodeVerificationInvokeItem) item;
                            // Only the result code BOOKING000 counts as accepted. Any other code,
                            // even from a successful call, shows the fragment's error line and
                            // keeps the code screen.
                            String reCode = invokeItem.getCommonResult().getReCode();
                            if ("BOOKING000".equals(reCode)) {
                                Booking booking = invokeItem.getOutput();
                                FragmentManager fm = getSupportFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                //confirm booking
                                ConfirmBookingFragment fragment = new ConfirmBookingFragment();
                                Bundle bundle = new Bundle();
                                // The booking is handed to the confirmation fragment as a
                                // Parcelable argument under the key booking.
                                bundle.putParcelable("booking", booking);
                                fragment.setArguments(bundle);
                                ft.replace(R.id.container, fragment);//将fragment添加到帧布局中
                                // The answer may come while the screen is stopped (its state
                                // saved); the booking then shows when the user comes back.
                                ft.commitAllowingStateLoss();
                                // The step colors flip so the second step looks current.
                                leftIndicateRl.setBackgroundColor(Color.parseColor("#757575"));
                                rightIndicateRl.setBackgroundColor(Color.parseColor("#68BFAE"));
                                rightIndicateRl.change();
                            } else {
                                codeVerificationfragment.setErrorResultIsVisiable(true);
                            }
                        }

                        @Override
                        public void handleFailure(HttpInvokeItem item, boolean isCache) {
                            // A failed call hides the loading view and the error line and shows a
                            // network toast. The code fragment stays in place, so the user can try
                            // again.
                            LoadViewUtils.dismiss();
                            codeVerificationfragment.setErrorResultIsVisiable(false);
                            Toaster.toast(R.string.network_disable);

                        }

                    });
                } else {
                    Toaster.toast(R.string.toast_access_code_please_enter_access_code);
                }
            }
        });
    }
}
