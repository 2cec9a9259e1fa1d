/*
 * Shows a bookings screen with two tabs, a more menu and a back button; the tabs swap the shared
 * container between an upcoming list and a previous list. onCreate builds both fragments once and
 * shows the upcoming one before initView wires the views. Each tab tap therefore reuses the same
 * two fragment objects instead of making new ones. The more button builds a fresh popup on each
 * tap and dims the window until that popup is dismissed. The popup's two items start the schedule
 * visit screen or the access code screen.
 */
package cn.mm.hkstp.hkstp;

import android.app.Activity;
import android.common.DensityUtils;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.fragments.PreviousFragment;
import cn.mm.hkstp.hkstp.fragments.UpcomingFragment;
import cn.mm.hkstp.hkstp.view.dropDown.BookingActionBarMorePopupWindow;

import java.util.ArrayList;
import java.util.List;

import milatro.core.ZBaseActivity;

public class HkstpBookingActivity extends ZBaseActivity {
    private RelativeLayout leftIndicateRl;
    private RelativeLayout rightIndicateRl;
    private UpcomingFragment upcomingFragment;
    private PreviousFragment previousFragment;
    private LinearLayout indicateLL;
    private ImageView moreIv;
    private ImageView backIv;
    /**
     * Kept so the anonymous listeners can pass this activity as a Context; inside them, this
     * refers to the listener, not the activity.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_booking);
        // Both fragments are made here and held in fields. The tab listeners only swap which one
        // sits in the container, so switching tabs never creates new fragment objects.
        upcomingFragment = new UpcomingFragment();
        previousFragment = new PreviousFragment();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, upcomingFragment);//将fragment添加到帧布局中
        ft.commit();
        // Runs after the fields above are assigned, because the listeners it sets read the
        // fragment fields.
        initView();
    }

    private void initView() {
        leftIndicateRl = (RelativeLayout) findViewById(R.id.rl_booking_left_indicate);
        rightIndicateRl = (RelativeLayout) findViewById(R.id.rl_booking_right_indicate);
        leftIndicateRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, upcomingFragment);//将fragment添加到帧布局中
                ft.commit();
                // The tapped tab gets the first color and the other tab the second. The right
                // tab's listener swaps the two, so after each tap exactly one tab shows the first
                // color.
                leftIndicateRl.setBackgroundColor(Color.parseColor("#68BFAE"));
                rightIndicateRl.setBackgroundColor(Color.parseColor("#585858"));
            }
        });
        rightIndicateRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.container, previousFragment);//将fragment添加到帧布局中
                ft.commit();
                leftIndicateRl.setBackgroundColor(Color.parseColor("#585858"));
                rightIndicateRl.setBackgroundColor(Color.parseColor("#68BFAE"));
            }
        });
        indicateLL = (LinearLayout) findViewById(R.id.ll_booking_indicate);
        moreIv = (ImageView) findViewById(R.id.iv_booking_action_bar_more);
        moreIv.setImageResource(R.drawable.btn_booking_selector);
        moreIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup is built on each tap, so the item and dismiss listeners set below
                // belong to that popup alone.
                final BookingActionBarMorePopupWindow popupWindow = new BookingActionBarMorePopupWindow(mActivity);
                // Width is fixed at 200 dp converted to pixels; the height follows the content.
                popupWindow.setWidth(DensityUtils.dp2px(200));
                popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                // The order of this list fixes the positions handled in the item listener, so
                // adding or reordering entries must be matched in the switch below.
                List<String> data = new ArrayList<>();
                data.add(getString(R.string.booking_record_schedule_visit));
                data.add(getString(R.string.booking_record_enter_code));
                popupWindow.setData(data);

                WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
                // Dims the whole window to 30% opacity while the popup is up; the dismiss listener
                // sets it back to 1.
                layoutParams.alpha = 0.3f;
                getWindow().setAttributes(layoutParams);


                // Placed at the top right of the indicator bar's window and pushed 90 dp down.
                popupWindow.showAtLocation(indicateLL, Gravity.RIGHT | Gravity.TOP, 0, DensityUtils.dp2px(90));

                popupWindow.setOnClickedItemListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Each branch dismisses first, which runs the dismiss listener and
                        // restores the window opacity before the next screen starts. Positions
                        // other than 0 and 1 do nothing and leave the popup open.
                        switch (position) {
                            case 0://schedule visit
                                popupWindow.dismiss();
                                Intent intent = new Intent(mActivity, HkstpScheduleVisitActivity.class);
                                startActivity(intent);
                                break;
                            case 1://enter access code
                                popupWindow.dismiss();
                                intent = new Intent(mActivity, HkstpConfirmBookingActivity.class);
                                startActivity(intent);
                                break;
                        }
                    }
                });

                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Resets the button image and the window opacity whenever the popup
                        // closes, whether through an item tap or any other dismissal.
                        moreIv.setImageResource(R.drawable.btn_booking_selector);
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
            }
        });
        backIv = (ImageView) findViewById(R.id.iv_booking_back);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
