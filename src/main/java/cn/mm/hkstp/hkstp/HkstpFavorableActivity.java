/*
 * Shows the details of one offer passed in through the launching Intent, reusing the route
 * layout's views. Those views hold the name, address, time, privilege and usage text and an
 * optional image. onCreate binds the views, then the back button, then calls initData. initData
 * reads the PushEntity extra and fills each line from a format string with one slot.
 */
package cn.mm.hkstp.hkstp;

import android.app.Activity;
import android.common.UrlUtility;
import android.common.image.GImageLoader;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.PushEntity;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import milatro.core.ZBaseActivity;

/**
 *
 * @className: HkstpFavorableActivity
 * @description: preferential activity
 */
public class HkstpFavorableActivity extends ZBaseActivity {

	private ImageView backIv;
	private ImageView imageIv;
	private TextView preferentialNameTv;
	private TextView addressTv;
	private TextView timeTv;
	private TextView privilegeTv;
	private TextView usageTv;
	private Activity mActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_route);
		initView();
		initWidgetListener();
		initData();
	}

	private void initView() {
		preferentialNameTv = (TextView) findViewById(R.id.tv_route_name);
		imageIv = (ImageView) findViewById(R.id.iv_route);
		addressTv = (TextView) findViewById(R.id.tv_route_address);
		timeTv = (TextView) findViewById(R.id.tv_route_time);
		privilegeTv = (TextView) findViewById(R.id.tv_route_use);
		usageTv = (TextView) findViewById(R.id.tv_route_instruction);
		backIv = (ImageView) findViewById(R.id.iv_route_back);
	}

	private void initWidgetListener() {
		backIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void initData() {
		Intent intent = getIntent();
		// The entity is read under the key PushEntity, so the caller has to put it there as a
		// Parcelable.
		PushEntity pushEntity = intent.getParcelableExtra("PushEntity");
		String preferentialNameFormat = getString(R.string.favorable_preferential_name);
		// Each text line takes its format resource and fills its single slot from the entity,
		// passing mActivity to the getters that take a context.
		String preferentialName = String.format(preferentialNameFormat, pushEntity.getPreNameByLan(mActivity));
		preferentialNameTv.setText(preferentialName);
		String addressFormat = getString(R.string.favorable_shop_address);
		String address = String.format(addressFormat, pushEntity.getBriefByLan(mActivity));
		addressTv.setText(address);
		String timeFormat = getString(R.string.favorable_preferential_time);
		String time = String.format(timeFormat, pushEntity.getPreDate());
		timeTv.setText(time);
		String privilegeFormat = getString(R.string.favorable_privilege);
		String privilege = String.format(privilegeFormat, pushEntity.getContentByLan(mActivity));
		privilegeTv.setText(privilege);
		String useFormat = getString(R.string.favorable_usage);
		String use = String.format(useFormat, pushEntity.getUsageByLan(mActivity));
		usageTv.setText(use);
		// With no image address the image view is hidden rather than left empty. Otherwise it is
		// shown and loaded, with a default picture given to the loader.
		if (!TextUtils.isEmpty(pushEntity.getPreImg())) {
			imageIv.setVisibility(View.VISIBLE);
			GImageLoader.getInstance().getBitmap(mActivity, pushEntity.getPreImg(), R.drawable.ic_favorable_default_bg, new SimpleTarget<Bitmap>() {
				@Override
				public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
					// The view only takes a bitmap that is not null.
					if (resource != null) {
						imageIv.setImageBitmap(resource);
					}
				}
			});
		} else {
			imageIv.setVisibility(View.GONE);
		}
	}

	/**
	 * 根據ImageId获取图片url
	 * *
	 */
	private String getImageUrl(String imageId, int width, int height) {
		if (TextUtils.isEmpty("https://203.0.113.10/api/services/")) {
			throw new RuntimeException("the baseUrl of the ImageLoader is can not be NULL");
		}
		String relativeUrl;
		// A zero width or height drops the size parameters. For example, width 0 and height 300
		// asks only by imageId, while width 200 and height 300 adds both sizes to the query.
		if (width == 0 || height == 0) {
			relativeUrl = UrlUtility.format("util/ImageDownloadBySize?imageId={0}", imageId);
		} else {
			relativeUrl = UrlUtility.format("util/ImageDownloadBySize?imageId={0}&width={1}&height={2}", imageId, width, height);
		}
		// Joins the relative path and its query onto the base address to give the full image URL.
		String imageUrl = UrlUtility.combine("https://203.0.113.10/api/services/", relativeUrl);
		return imageUrl;
	}

}
