/*
 * Lists every middle category from the publish's SpotDb as a tappable row with a divider image
 * before each one. Tapping a row starts SearchSpotListActivity with a genre search that combines
 * the large category received in this screen's Intent with the tapped middle code. Each row shares
 * the id DYNAMIC_COLUMNS_ID and carries its GenreMasterVo as a tag, which onClick reads. An OK
 * result from the list screen is passed up and this screen closes.
 */
package jp.dordetia.android.visittoyama;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.GenreMasterVo;

public class SearchSpotMiddleCategoryActivity extends BaseLocationActivity implements View.OnClickListener {

	// DynamicColumnに付与するID
	private static final int DYNAMIC_COLUMNS_ID = 1;

	// スポット詳細画面からの戻り値
	private static final int SPOT_DETAIL_BACK = 1001;

	// ID取得
	private String mPublishId = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_spot_middle_category);

		// 閉じるボタンを生成する
		ImageButton btn = (ImageButton) this.findViewById(R.id.searchSpotMiddleCategoryBtnBack);
		btn.setOnClickListener(this);
		// ID取得
		mPublishId = this.getIntent().getStringExtra("PublishId");
		// ジャンルを表示
		addMiddleCategory();
	}
	
	private void addMiddleCategory(){
		// The db path depends on mPublishId, so onCreate must read the Intent before calling this
		// method.
		SpotDb db = new SpotDb(this.getApplicationContext(), FileUtil.getDbFilePath(this.getApplicationContext(), mPublishId));
		List<GenreMasterVo> middleCategoryList = db.getMiddleCategoryList();
		LinearLayout mainLL = (LinearLayout) this.findViewById(R.id.searchSpotMiddleCategoryLayout);
		LayoutInflater layoutInflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		// Each category adds two children in order, a separator and then its row, so even the
		// first row has a line above it.
		for (final GenreMasterVo vo : middleCategoryList) {
			// 区切り線を生成する
			ImageView imageView = this.getSeparator();
			
			View v = layoutInflater.inflate(R.layout.search_spot_dynamic_column, null);
			// Every row gets the same id so onClick's switch can recognize it; which category was
			// tapped comes only from the tag.
			v.setId(DYNAMIC_COLUMNS_ID);
			v.setTag(vo);
			v.setOnClickListener(this);
			TextView textView = (TextView) v.findViewById(R.id.searchSpotDynamicColumnsText);
			textView.setText(vo.getName());
			
			mainLL.addView(imageView);
			mainLL.addView(v);
		}
	}

	/**
	 * 区切り線を生成する.
	 */
	private ImageView getSeparator() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, Util.convertDpToPx(this.getApplicationContext(), 1));
		ImageView imageView = new ImageView(this.getApplicationContext());
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(android.R.drawable.divider_horizontal_bright);
		return imageView;
	}
	
	private void sendCategory(int code){
		// スポットリストへ遷移
		Intent spotItent = new Intent(getApplicationContext(), SearchSpotListActivity.class);
		Intent i = getIntent();
		// A missing large code becomes 0; because a middle code is always sent, the list screen
		// runs its large-and-middle query unless that code is -1.
		spotItent.putExtra("LargeCategoryCode", i.getIntExtra("LargeCategoryCode", 0));
		spotItent.putExtra("MiddleCategoryCode", code);
		spotItent.putExtra("PublishId", mPublishId);
		spotItent.putExtra("SearchType", Constants.SearchType.GENRE);
		spotItent.putExtra("Latitude", mPresentLL.x);
		spotItent.putExtra("Longitude", mPresentLL.y);
	    // The list screen sets RESULT_OK when its detail or coupon screen returns OK, and that
	    // result arrives here under SPOT_DETAIL_BACK.
	    startActivityForResult(spotItent, SPOT_DETAIL_BACK);
	}

	/**
	 * 検索画面から戻る
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.searchSpotMiddleCategoryBtnBack: {
				this.finish();
				break;
			}
			case DYNAMIC_COLUMNS_ID:{
				// The tag is the GenreMasterVo stored in addMiddleCategory.
				GenreMasterVo vo = (GenreMasterVo)v.getTag();
				sendCategory(vo.getMiddleCategory());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK && requestCode == SPOT_DETAIL_BACK) {
		    setResult(RESULT_OK, data);
		    finish();
		}
	}
}
