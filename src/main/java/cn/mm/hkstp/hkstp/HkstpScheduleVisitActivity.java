/*
 * Runs a two-step visit booking flow in one container: a time-choosing fragment first, then a
 * confirmation fragment that receives the chosen booking. onCreate installs the first fragment and
 * wires the back arrow, and onStart attaches the next-step listener to that same fragment
 * instance. Moving to step two swaps the container's content and recolors the two step indicators.
 */
package cn.mm.hkstp.hkstp;

import android.common.utils.CommonUtils;
import android.common.xutlis.toastor.Toaster;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.entity.Booking;
import cn.mm.hkstp.hkstp.fragments.ChooseVisitingTimeFragment;
import cn.mm.hkstp.hkstp.fragments.ConfirmYourInfoFragment;
import cn.mm.hkstp.hkstp.view.LeftIndicateRelativeLayout;

import milatro.core.ZBaseActivity;

public class HkstpScheduleVisitActivity extends ZBaseActivity {

    private RelativeLayout leftIndicateRl;
    private LeftIndicateRelativeLayout rightIndicateRl;
    private ImageView backIv;

    /**
     * Kept in a field because onStart must reach the instance created in onCreate; each onStart
     * re-sets its listener on this same instance.
     */
    private ChooseVisitingTimeFragment mChooseVisitingTimeFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_visit);

        mChooseVisitingTimeFragment = new ChooseVisitingTimeFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.schedule_visit_calendar, mChooseVisitingTimeFragment);
        transaction.commit();

        initView();
        initListener();
    }

    private void initView() {
        leftIndicateRl = (RelativeLayout) findViewById(R.id.rl_left_indicate);
        rightIndicateRl = (LeftIndicateRelativeLayout) findViewById(R.id.rl_right_indicate);
        backIv = (ImageView) findViewById(R.id.iv_schedule_back);
    }

    private void initListener() {
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HkstpScheduleVisitActivity.this.onBackPressed();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        mChooseVisitingTimeFragment.setOnNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored so that one tap cannot create two confirmation
                // fragments.
                if (!CommonUtils.isFastDoubleClick()) {
                    ConfirmYourInfoFragment confirmYourInfoFragment = new ConfirmYourInfoFragment();
                    Booking booking = mChooseVisitingTimeFragment.getBooking();
                    // A booking whose time slot is null or "" stops here with a toast, leaving
                    // step one on screen and the indicators unchanged.
                    if (TextUtils.isEmpty(booking.getTimeSlot())) {
                        Toaster.toast("Please choose the date");
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The confirmation fragment reads the booking from its arguments under the
                    // "booking" key.
                    bundle.putParcelable("booking", booking);
                    confirmYourInfoFragment.setArguments(bundle);
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    // No back-stack entry is added, so pressing back from the confirmation step
                    // leaves this screen instead of returning to the time picker.
                    transaction.replace(R.id.schedule_visit_calendar, confirmYourInfoFragment);
                    transaction.commit();

                    // Step indicator swap: the left indicator turns grey and the right one takes
                    // the highlight color.
                    leftIndicateRl.setBackgroundColor(Color.parseColor("#757575"));
                    rightIndicateRl.setBackgroundColor(Color.parseColor("#68BFAE"));
                    rightIndicateRl.change();
                }
            }
        });
    }
}
