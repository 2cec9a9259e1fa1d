/*
 * A promotional card with an image, title, content text and close button, built from an inflated
 * layout. refeshUI fills these parts from server data and loads the image through Glide from a URL
 * built in getImageUrl. The close button hides the card, or passes the click to the listener once
 * setOnClickListener has supplied one.
 */
package cn.mm.hkstp.widget;

import android.common.DensityUtils;
import android.common.UrlUtility;
import android.common.http.config.HttpFactory;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mm.hkstp.R;

import com.bumptech.glide.Glide;

/**
 * 宣传视图
 */
public class SaleView extends RelativeLayout{

    private Context mContext;
    ImageView imageView;
    TextView titleTv, contentTv;

    public SaleView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public SaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(mContext).inflate(R.layout.sale_add_view_layout, this);

        imageView = (ImageView) findViewById(R.id.sale_view_image);
        titleTv = (TextView) findViewById(R.id.tv_sale_view_title);
        contentTv = (TextView) findViewById(R.id.sale_view_content);

        findViewById(R.id.sale_view_close_btn).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 未设置监听时默认隐藏自身
                if (mOnClickListener == null) {
                    setVisibility(View.GONE);
                } else {
                    mOnClickListener.onClick(v);
                }
            }
        });
    }
    /**
     * Holds the close-button listener; setOnClickListener stores it here without calling super, so
     * clicks on the card body do not reach it.
     */
    private OnClickListener mOnClickListener;
    @Override
    public void  setOnClickListener(OnClickListener listener) {
        this.mOnClickListener = listener;
    }

    private String getImageUrl(String imageId, int width, int height) {
        String baseUrl = HttpFactory.serverUrl("https://203.0.113.10/app/services/");
        // A blank base URL stops the load with a RuntimeException instead of requesting a relative
        // path.
        if (TextUtils.isEmpty(baseUrl)) {
            throw new RuntimeException("the baseUrl of the ImageLoader is can not be NULL");
        }
        String partUrl;
        // A zero width or height selects the full-size download endpoint; otherwise the sized
        // endpoint gets both dimensions, which refeshUI sets from DensityUtils.dp2px(100).
        if (width == 0 || height == 0) {
            partUrl = UrlUtility.format("util/ImageDownload?imageId={0}", imageId);
        } else {
            partUrl = UrlUtility.format("util/ImageDownloadBySize?imageId={0}&width={1}&height={2}", imageId, width, height);
        }
        String url = UrlUtility.combine(baseUrl, partUrl);
        return url;
    }

    public void refeshUI(String title, String content, String fileID) {

        // An empty or null value leaves the matching child unchanged, so earlier content stays
        // visible.
        if (!TextUtils.isEmpty(fileID)) {
            String imageUrl = getImageUrl(fileID, DensityUtils.dp2px(100), DensityUtils.dp2px(100));
            Glide.with(mContext)
                    .load(imageUrl)
                    .placeholder(R.drawable.ic_launcher)
                    .error(R.drawable.ic_launcher)
                    .into(imageView);
        }
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            contentTv.setText(content);
        }
    }
}
