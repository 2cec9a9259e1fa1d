/*
 * Builds a screen root for a caller-supplied layout: a full-size FrameLayout holds the caller's
 * inflated view, pushed down 50dp, and a toolbar layout is then inflated into the same frame so it
 * sits at the top and draws over it. The constructor runs its three init steps in a fixed order,
 * since the frame must exist before either child is added to it. The host takes the frame from
 * getContentView; the remaining methods expose the toolbar's child views or set their text, image,
 * visibility and click listeners.
 */
package milatro.core.utils;

import android.common.DensityUtils;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import milatro.core.R;

public class Toolbar {
    private Context mContext;
    private LayoutInflater mInflater;
    private FrameLayout mContentView;
    private View mUserView;
    private RelativeLayout toolBarView;

    private TextView titleTv;
    private TextView subTitleTv;
    private TextView marqueeView;
    private TextView leftTv;
    private ImageView leftIv;
    private TextView rightTv;
    private ImageView rightIv;


    /**
     * Inflates resId at once, so it must name a layout resource; every toolbar getter and setter
     * relies on the view fields assigned by the last step of this constructor.
     */
    public Toolbar(Context mContext, int resId) {
        this.mContext = mContext;
        this.mInflater = LayoutInflater.from(mContext);

        initContentView();
        initUserView(resId);
        initToolBar();
    }

    private void initToolBar() {
        // Passing mContentView as root attaches the inflated toolbar to the frame and returns the
        // frame itself, so the lookups below search the whole frame, including the user view added
        // earlier. Because the toolbar is added after the user view, the frame draws it on top.
        ViewGroup vp = (ViewGroup) mInflater.inflate(R.layout.layout_base_actionbar, mContentView);
        toolBarView = vp.findViewById(R.id.rl_tool_bar);
        titleTv = vp.findViewById(R.id.tb_title);
        subTitleTv = vp.findViewById(R.id.tb_sub_title);
        marqueeView = vp.findViewById(R.id.tb_marquee_view);
        leftTv = vp.findViewById(R.id.tb_tv_left);
        leftIv = vp.findViewById(R.id.tb_iv_left);
        rightIv = vp.findViewById(R.id.tb_iv_right);
        rightTv = vp.findViewById(R.id.tb_tv_right);
    }

    private void initContentView(){
        mContentView = new FrameLayout(mContext);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
        mContentView.setLayoutParams(lp);
    }

    private void initUserView(int resId){
        // With no parent given, any layout params on the resource's root element are ignored and
        // replaced by the full-size params set below.
        mUserView = mInflater.inflate(resId, null);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // leave room for the toolbar drawn above the user view
        lp.topMargin = DensityUtils.dp2px(50);
        mContentView.addView(mUserView, lp);
    }

    /**
     * Colors only the toolbar bar, not the frame or the user view beneath it.
     */
    public void setBackgroundColor(int color){
        toolBarView.setBackgroundColor(color);
    }

    /**
     * Returns the root holding both the user view and the toolbar; this frame, not the user view,
     * is what the host must display for the toolbar to appear.
     */
    public FrameLayout getContentView() {
        return mContentView;
    }

    public View getUserView(){
        return mUserView;
    }

    public TextView getTitleView() {
        return titleTv;
    }

    public TextView getSubTitleView() {
        return subTitleTv;
    }

    public TextView getLeftTextView() {
        return leftTv;
    }

    public TextView getMarqueeView() {
        return marqueeView;
    }

    public ImageView getLeftImageView() {
        return leftIv;
    }

    public TextView getRightTextView() {
        return rightTv;
    }

    public ImageView getRightImageView() {
        return rightIv;
    }


    /**
     * Hidden views use GONE rather than INVISIBLE, so they also give up their space in the toolbar
     * layout; the other visibility setters below follow the same rule.
     */
    public void setTitleIsViable(boolean isViable){
        titleTv.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setTitle(String title) {
        this.titleTv.setText(title);
    }

    public void setTitle(int resId){
        this.titleTv.setText(resId);
    }


    public void setSubTitleIsViable(boolean isViable){
        subTitleTv.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setSubTitle(String subTitle) {
        this.subTitleTv.setText(subTitle);
    }

    public void setMarqueeViewIsViable(boolean isViable){
        marqueeView.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setMarqueeView(String msg){
        this.marqueeView.setText(msg);
    }

    public void setLeftTextViewIsViable(boolean isViable){
        leftTv.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setLeftTextView(String content) {
        this.leftTv.setText(content);
    }

    public void setLeftTextView(int resId) {
        this.leftTv.setText(resId);
    }

    public void setLeftTextViewOnClickListener(View.OnClickListener l) {
        this.leftTv.setOnClickListener(l);
    }

    public void setLeftImageViewIsViable(boolean isViable){
        leftIv.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setLeftImageView(int resId) {
        this.leftIv.setImageResource(resId);
    }

    public void setLeftImageViewOnClickListener(View.OnClickListener l) {
        this.leftIv.setOnClickListener(l);
    }

    public void setRightTextViewIsViable(boolean isViable){
        rightTv.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setRightTextView(String content) {
        this.rightTv.setText(content);
    }

    public void setRightImageViewIsViable(boolean isViable){
        rightIv.setVisibility(isViable?View.VISIBLE:View.GONE);
    }

    public void setRightImageView(int resId) {
        this.rightIv.setImageResource(resId);
    }

    public void setRightImageViewOnClickListener(View.OnClickListener l) {
        this.rightIv.setOnClickListener(l);
    }
}
