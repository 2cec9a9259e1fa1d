/*
 * Acts as the first home screen. It sets the language switch icon from the saved preference, wires
 * the map, schedule visit and access code entries, and builds a see more line whose second part
 * opens a web page. A fast-double-click check guards each tap handler, so a quick repeat tap does
 * nothing. Switching language saves the other choice, shows a loading view for one second,
 * restarts at the splash screen in a new task and ends the process. Each resume checks Bluetooth
 * through BleTool.
 */
package cn.mm.hkstp.hkstp;

import android.app.Activity;
import android.common.LoadViewUtils;
import android.common.utils.CommonUtils;
import android.common.xutlis.Global;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.hkstp.tools.BleTool;
import cn.mm.hkstp.map.IndoorMapActivity;

import milatro.core.BaseApplication;
import milatro.core.ZBaseActivity;

public class HkstpFirstHomeActivity extends ZBaseActivity {
    private String TAG = HkstpFirstHomeActivity.class.getSimpleName();
    private ImageView switchLanIv;
    private Activity mActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_hkstp_home_first);
        initWidgetListener();
        initSeeMore();
    }

    private void initSeeMore() {
        TextView tv = (TextView)findViewById(R.id.tv_home_fist_one_see_more);
        String textStr1 = getString(R.string.hkstp_home_first_see_more_first);
        String textStr2 = getString(R.string.hkstp_home_first_see_more_second);

        // Only the second string is styled. The first is appended as plain text, so only the
        // trailing part looks and acts like a link.
        SpannableString text2 = new SpannableString(textStr2);
        // 设置字体大小 绝对值,单位：dp
        text2.setSpan(new AbsoluteSizeSpan(15,true),0, textStr2.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Opens the about page in the app's web view activity, passing the address under the key
        // uri.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if(!CommonUtils.isFastDoubleClick()){
                    Intent intent = new Intent(mActivity,QWebViewActivity.class);
                    intent.putExtra("uri","https://portal.example/api/services/about/");
                    startActivity(intent);
                }
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Sets the link text color and removes the default underline that links otherwise
                // get.
                ds.setColor(Color.parseColor("#6DE3CD"));
                ds.setUnderlineText(false);
            }
        };
        // The span covers the whole second string, from index 0 to its length.
        text2.setSpan(clickableSpan,0, textStr2.length(),Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(textStr1);
        builder.append(text2);
        tv.setText(builder);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpan, so the
        // link would not respond.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initWidgetListener() {
        switchLanIv = (ImageView) findViewById(R.id.iv_first_home_switch_lan);
        int lan = ((BaseApplication) getApplication()).getLanguageSettingPref();
        // A stored value other than 0 or 1 leaves the icon as the layout sets it.
        switch (lan) {
            case 0://Traditional Chinese
                switchLanIv.setImageResource(R.drawable.btn_switch_zh_lan_selector);
                break;
            case 1://English
                switchLanIv.setImageResource(R.drawable.btn_switch_en_lan_selector);
                break;
        }

        switchLanIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(!CommonUtils.isFastDoubleClick()){
                    // Reads the preference again on each tap rather than reusing the value from
                    // setup, then flips it: 0 becomes 1 and 1 becomes 0. Any other value is saved
                    // back unchanged.
                    int lan = ((BaseApplication) getApplication()).getLanguageSettingPref();
                    switch (lan) {
                        case 0://Traditional Chinese
                            lan = 1;
                            switchLanIv.setImageResource(R.drawable.btn_switch_en_lan_selector);
                            break;
                        case 1://English
                            lan = 0;
                            switchLanIv.setImageResource(R.drawable.btn_switch_zh_lan_selector);
                            break;
                    }
                    ((BaseApplication) getApplication()).setLanguageSettingPref(lan);

                    LoadViewUtils.show(mActivity, R.string.loading_view_normal_msg);
                    // After 1000 ms the splash starts in a fresh task that clears this one, and
                    // then the process is ended. Every screen is therefore built again after the
                    // new preference is saved.
                    Global.getUiHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(mActivity, HkstpSplashActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            LoadViewUtils.dismiss();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            System.exit(0);
                        }
                    }, 1000);
                }

            }
        });

        findViewById(R.id.iv_hkstp_map).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastDoubleClick()){
                    Intent intent = new Intent(mActivity,IndoorMapActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.rl_schedule_visit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastDoubleClick()){
                    Intent intent = new Intent(mActivity, HkstpScheduleVisitActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.rl_enter_access_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!CommonUtils.isFastDoubleClick()){
                    Intent intent = new Intent(mActivity, HkstpConfirmBookingActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new BleTool is made on every resume, so Bluetooth is checked each time the screen
        // comes back to the front.
        BleTool bleTool = new BleTool(mActivity);
        bleTool.checkBluetooth();
    }
}
