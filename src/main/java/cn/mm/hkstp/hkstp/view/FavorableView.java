/*
 * Builds an offer card from layout_favorable and fills it from a PushEntity. The name, image and
 * content are each shown only when the entity supplies a non-empty value, and are hidden
 * otherwise. The image loads asynchronously through GImageLoader with a default drawable as
 * placeholder. The OK and cancel texts have no behaviour of their own: callers attach click
 * listeners through the two setters, which rely on initView having run in the constructor.
 */
package cn.mm.hkstp.hkstp.view;

import android.common.UrlUtility;
import android.common.image.GImageLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.PushEntity;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * 优惠view
 */

public class FavorableView extends RelativeLayout {
    private Context mContext;
    private TextView okTv;
    private TextView cancelTv;
    private ImageView imageIv;
    private TextView nameTv;
    private TextView contentTv;

    public FavorableView(Context context) {
        super(context);
        mContext = context;
        // Inflating with this view as root attaches the layout's children directly to it, which is
        // why findViewById in initView can find them.
        LayoutInflater.from(mContext).inflate(R.layout.layout_favorable, this);
        initView();
    }

    private void initView() {
        okTv = (TextView) findViewById(R.id.tv_favorable_ok);
        cancelTv = (TextView) findViewById(R.id.tv_favorable_cancel);
        nameTv = (TextView) findViewById(R.id.tv_favorable_name);
        imageIv = (ImageView) findViewById(R.id.iv_favorable_image);
        contentTv = (TextView) findViewById(R.id.tv_favorable_content);
    }

    public void setData(PushEntity entity) {
        //判断名字是否显示
        if (!TextUtils.isEmpty(entity.getPreNameByLan(mContext))) {
            nameTv.setVisibility(VISIBLE);
            nameTv.setText(entity.getPreNameByLan(mContext));
        } else {
            nameTv.setVisibility(GONE);
        }
        //判断image是否显示
        if (!TextUtils.isEmpty(entity.getPreImg())) {
            imageIv.setVisibility(VISIBLE);
            // The callback can arrive after setData has returned. A null bitmap is ignored, which
            // leaves whatever the image view already shows.
            GImageLoader.getInstance().getBitmap(mContext, entity.getPreImg(), R.drawable.ic_favorable_default_bg, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource == null) return;
                    imageIv.setImageBitmap(resource);
                }
            });
        } else {
            imageIv.setVisibility(GONE);
        }
        //判断content是否显示
        if (!TextUtils.isEmpty(entity.getContentByLan(mContext))) {
            contentTv.setVisibility(VISIBLE);
            contentTv.setText(entity.getContentByLan(mContext));
        } else {
            contentTv.setVisibility(GONE);
        }
    }

    private String getImageUrl(String imageId, int width, int height) {
        if (TextUtils.isEmpty("https://203.0.113.10/app/services/")) {
            throw new RuntimeException("the baseUrl of the ImageLoader is can not be NULL");
        }
        String imageUrl = "";
        if (width == 0 || height == 0) {
            imageUrl = UrlUtility.format("util/ImageDownloadBySize?imageId={0}", imageId);
        } else {
            imageUrl = UrlUtility.format("util/ImageDownloadBySize?imageId={0}&width={1}&height={2}", imageId, width, height);
        }
        return UrlUtility.combine("https://203.0.113.10/app/services/", imageUrl);
    }

    /**
     * Replaces any earlier listener on the OK text; okTv is set in the constructor, so this works
     * on any constructed instance.
     */
    public void setOnOKClickListener(View.OnClickListener onClickListener) {
        okTv.setOnClickListener(onClickListener);
    }

    public void setOnCancelCliclListener(View.OnClickListener onClickListener) {
        cancelTv.setOnClickListener(onClickListener);
    }


}
