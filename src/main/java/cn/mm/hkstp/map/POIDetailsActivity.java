/*
 * Shows the details of one shop, taken from intent extras: a Shop, its map PoiItem, and optionally
 * the user's current point and floor. onCreate sets the layout and then getIntentData fills the
 * injected views, so those fields must already be bound. From here the user can confirm and dial
 * the shop's number, tap the address to return the PoiItem to the caller with a centering result
 * code, open NavigationSearchActivity for directions, or close the screen with a downward fling.
 */
package cn.mm.hkstp.map;

import android.app.Activity;
import android.app.AlertDialog;
import android.common.SystemUtility;
import android.common.image.GImageLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import cn.mm.hkstp.R;
import cn.mm.hkstp.map.entity.Shop;
import cn.mm.hkstp.widget.atuoscrollview.slideview.BaseSliderView;

import com.esri.core.geometry.Point;
import com.milatro.maps.entity.PoiItem;

import mvp.MvpPresenter;
import mvp.MvpView;

import milatro.core.BaseActivity;
import milatro.core.utils.Toolbar;

public class POIDetailsActivity extends BaseActivity implements View.OnClickListener, BaseSliderView
		.OnSliderClickListener {


	@InjectView(R.id.root_view)
	View rootView;
	@InjectView(R.id.shop_details_title_img)
	ImageView shop_details_title_img;
	@InjectView(R.id.shop_details_info_name)
	TextView shop_details_info_name;
	@InjectView(R.id.shop_details_top_average_tv)
	TextView shop_details_top_average_tv;
	@InjectView(R.id.shop_details_top_category_tv)
	TextView shop_details_top_category_tv;
	@InjectView(R.id.shop_details_top_distance_tv)
	TextView shop_details_top_distance_tv;
	@InjectView(R.id.shop_details_time_tv)
	TextView shop_details_time_tv;
	@InjectView(R.id.shop_details_introduce_tv)
	TextView shop_details_introduce_tv;
	@InjectView(R.id.shop_details_address_tv)
	TextView shop_details_address_tv;
	@InjectView(R.id.shop_details_contact_tv)
	TextView shop_details_contact_tv;
	@InjectView(R.id.view_map_poi_directions_layout)
	View mapPoiDirectionsView;
	@InjectView(R.id.shop_details_contact_layout)
	LinearLayout shop_details_contact_layout;
	@InjectView(R.id.shop_details_top_average_bg)
	ImageView shop_details_top_average_bg;

	/**
	 * Set in onCreate so anonymous listeners can use this activity as the Intent context.
	 */
	private Activity mActivity;

	private Point curPoint;

	/**
	 * Holds -1 when the "curFloor" extra is absent; directions forward the point and floor only
	 * when the point is non-null and this is not -1.
	 */
	private int locationFloorNumber;
	private Shop shop;
	/**
	 * Dial string: the shop's phone with every dash removed, so "2345-6789" becomes "23456789";
	 * the on-screen text keeps the dashes.
	 */
	private String number;
	private PoiItem mapPoiItem;

	/**
	 * Result codes for setResult; only RESULT_CODE_CENTER is passed in the code shown.
	 */
	private int RESULT_CODE_CLEAR = 200;
	private int RESULT_CODE_CENTER = 201;
	/**
	 * Fling thresholds in pixels and pixels per second. Only a downward drag of more than 120 px
	 * with vertical speed above 150 closes the screen.
	 */
	private static final int FLING_MIN_DISTANCE = 120;
	private static final int FLING_MIN_VELOCITY = 150;

	@OnClick(R.id.shop_details_address_layout)
	public void focusCenterResult(View view) {
		// Sends the PoiItem back under "poiItem" with code 201; when mapPoiItem is null the caller
		// gets an intent without that extra.
		Intent data = new Intent();
		if(this.mapPoiItem != null)
			data.putExtra("poiItem", mapPoiItem);
		setResult(RESULT_CODE_CENTER, data);
		finish();
		// Called after finish so the closing uses pop_dismiss_anim and no enter animation.
		overridePendingTransition(0, R.anim.pop_dismiss_anim);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_details);
		mActivity = this;
		getIntentData();

		shop_details_contact_tv.setOnClickListener(this);
		shop_details_contact_layout.setOnClickListener(this);
	}

	@Override
	protected void readBundle(Bundle savedInstanceState) {

	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			curPoint = (Point) intent.getSerializableExtra("curPoint");
			locationFloorNumber = intent.getIntExtra("curFloor", -1);

			shop = intent.getParcelableExtra("shop");
			mapPoiItem = intent.getParcelableExtra("mapPoiItem");

			// Every text and image below reads from shop and mapPoiItem, which come straight from
			// the intent extras.
			shop_details_address_tv.setText(shop.getAdd());

			// The average is shown only when cpc is neither null nor the literal string "null";
			// for "80" the view shows "$80", otherwise it keeps its layout text.
			if (shop.getCpc() != null && !shop.getCpc().equals("null"))
				shop_details_top_average_tv.setText("$" + shop.getCpc());
			String phone = shop.getTel();
			// Dashes are stripped only from a non-empty phone containing one; an empty or null
			// phone is copied as is, and the call dialog then stays hidden.
			if (!TextUtils.isEmpty(phone) && phone.contains("-")) {
				number = phone.replace("-", "");
			} else {
				number = phone;
			}
			shop_details_contact_tv.setText(shop.getTel());
			shop_details_time_tv.setText(shop.getShopHours());
			shop_details_info_name.setText(mapPoiItem.getNameByLanguage());
			String title = mapPoiItem.getNameByLanguage();
			setTitle(title);
			shop_details_top_category_tv.setText(shop.getShopType());
			// An empty logo is replaced with "Image" so the loader never receives an empty string.
			if(TextUtils.isEmpty(shop.getShopLogo()))
				shop.setShopLogo("Image");

			GImageLoader.getInstance().displayImage(this, shop.getShopLogo(), R.drawable.default_head_img, shop_details_title_img);
			String imageId = shop.getImageId();
			if(TextUtils.isEmpty(imageId))
				imageId = "Image";
			// Only the first comma-separated id feeds the background image; "a,b,c" loads "a", and
			// an empty imageId has already become "Image".
			String[] imageIds = imageId.split(",");
			if(imageIds != null) {
				GImageLoader.getInstance().displayImage(this, imageIds[0], R.drawable.default_head_img, shop_details_top_average_bg);
			}else
				shop_details_top_average_bg.setImageResource(R.drawable.default_head_img);
		}
	}

	private void refreshContent(PoiItem model) {

	}

	/**
	 * Builds the dial intent through SystemUtility and starts it; it runs only from the dialog's
	 * Yes button.
	 */
	private void call(String number) {
		Intent intent = SystemUtility.createDialIntent(number);
		startActivity(intent);
	}

	@Override
	protected void initAppBar(Toolbar toolbar) {
		setTitle(R.string.home_title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.poi_details_menu, menu);
		return true;
	}


	@Override
	protected void onAfterViewCreated() {
		// Directions pass curPoint and curFloor together or not at all, always pass mapPoiItem,
		// then finish this screen so it leaves the back stack.
		mapPoiDirectionsView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(mActivity, NavigationSearchActivity.class);
				if (curPoint != null && -1 != locationFloorNumber) {
					intent.putExtra("curPoint", curPoint);
					intent.putExtra("curFloor", locationFloorNumber);
				}
				intent.putExtra("mapPoiItem", mapPoiItem);
				startActivity(intent);
				finish();
			}
		});

		final GestureDetector gestureDetector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
			//表示触屏时是否触发滚动事件
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			                        float distanceY) {
				return super.onScroll(e1, e2, distanceX, distanceY);
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			                       float velocityY) {
				// Closes only on a downward drag: from y 300 to y 450 gives 150 > 120, and with a
				// vertical speed of 400 (> 150) it goes back; upward drags give a negative
				// difference and never close.
				if(e2.getY() - e1.getY() > FLING_MIN_DISTANCE && Math.abs(velocityY) > FLING_MIN_VELOCITY) {
					POIDetailsActivity.this.onBackPressed();
				}
				// Flings are reported as handled whether or not they close the screen.
				return true;
			}
		});
		View.OnTouchListener touchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						double x = event.getX();
						break;
					case MotionEvent.ACTION_UP:
						double y = event.getY();
						break;
					case MotionEvent.ACTION_MOVE:
						double x1 = event.getY();
						break;
					default:
						break;
				}
				// Every touch on the root view reaches the detector, and its answer becomes the
				// touch result.
				return gestureDetector.onTouchEvent(event);
			}
		};
		rootView.setOnTouchListener(touchListener);
	}
	/**
	 * Returns a presenter whose attach and detach do nothing, so this screen has no presenter
	 * logic.
	 */
	@NonNull
	@Override
	public MvpPresenter createPresenter() {
		return new MvpPresenter() {
			@Override
			public void attachView(MvpView v) {

			}

			@Override
			public void detachView(boolean retainInstance) {

			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.shop_details_contact_tv:
			case R.id.shop_details_contact_layout:
				// The confirmation dialog appears only when there is a number to dial; Yes
				// dismisses it and dials, Cancel only dismisses.
				if (!TextUtils.isEmpty(number)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("Do you want to make a phone call?");
					builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							call(number);
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.show();
				}
				break;
		}
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {

	}

	/**
	 * After the default back handling, finish and the same dismiss animation as focusCenterResult,
	 * so back presses and flings close this screen the same way.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(0, R.anim.pop_dismiss_anim);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
