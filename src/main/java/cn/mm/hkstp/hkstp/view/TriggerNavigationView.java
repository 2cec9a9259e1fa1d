/*
 * Builds a navigation prompt from layout_trigger_navigation_view and fills its heading and body
 * from a PushEntity. The heading is chosen by the entity's type, and the body is hidden when the
 * entity has no content. The OK and cancel texts only respond after callers attach listeners
 * through the two setters.
 */
package cn.mm.hkstp.hkstp.view;

import android.common.utils.SpUtils;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.PushEntity;

public class TriggerNavigationView extends RelativeLayout {
    private Context mContext;
    private TextView okTv;
    private TextView cancelTv;
    private TextView userNameTv;
    private TextView contentTv;

    public TriggerNavigationView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.layout_trigger_navigation_view, this);
        initView();
    }

    private void initView() {
        okTv = (TextView) findViewById(R.id.tv_navigation_ok);
        cancelTv = (TextView) findViewById(R.id.tv_navigation_cancel);
        userNameTv = (TextView) findViewById(R.id.tv_navigation_user_name);
        contentTv = (TextView) findViewById(R.id.tv_navigation_content);
    }

    public void setData(PushEntity entity) {
        // For type "door" the heading is the entity's name. Any other type, including null, falls
        // to the greeting branch.
        if ("door".equals(entity.getPreType())) {
            userNameTv.setText(entity.getPreNameByLan(mContext));
        } else {
            // The stored first_name, or an empty string if none was saved, is inserted into the
            // title string with String.format. With an empty name the greeting is shown with
            // nothing in the name's place.
            String name = (String) SpUtils.get(mContext, "first_name", "");
            String title = mContext.getString(R.string.beacon_trigger_navigation_view_title);
            title = String.format(title, name);
            userNameTv.setText(title);
        }
        //判断content是否显示
        if (!TextUtils.isEmpty(entity.getContentByLan(mContext))) {
            contentTv.setVisibility(VISIBLE);
            contentTv.setText(entity.getContentByLan(mContext));
        } else {
            contentTv.setVisibility(GONE);
        }
    }

    /**
     * Replaces any earlier listener on the OK text; the field is set during construction, so this
     * works on any constructed instance.
     */
    public void setOnOKClickListener(View.OnClickListener onClickListener) {
        okTv.setOnClickListener(onClickListener);
    }

    public void setOnCancelCliclListener(View.OnClickListener onClickListener) {
        cancelTv.setOnClickListener(onClickListener);
    }
}
