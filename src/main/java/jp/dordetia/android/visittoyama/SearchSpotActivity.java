/*
 * Shows the search options for one guidebook: by page, by keyword, and one row per large genre
 * category read from that guidebook's spot database. The "PublishId" extra gives the database
 * path, and the database's search set rows decide which options are enabled. Each option starts a
 * search screen for a result and passes the current location from BaseLocationActivity. An OK
 * result from that screen goes back to this screen's caller and closes it.
 */
package jp.dordetia.android.visittoyama;

import android.app.Activity;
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
import jp.dordetia.android.visittoyama.vo.SearchSetVo;

/**
 * 	ジャンル選択画面
 *
 */
public class SearchSpotActivity extends BaseLocationActivity implements View.OnClickListener {
	private String mIsbnCode;
	/**
	 * Set once in onCreate; every SpotDb in this class opens this path.
	 */
	private String mDbPath;
	/**
	 * One id shared by all genre rows; onClick tells the rows apart by their GenreMasterVo tag,
	 * not by id.
	 */
	private static final int DYNAMIC_COLUMNS_ID = 1;
	/**
	 * Set by setSearchSet and applied to each genre row in addDynamicColumns.
	 */
	private boolean mIsEnabledGenreSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_spot);
		LinearLayout layoutJunre = (LinearLayout) findViewById(R.id.searchSpotJunreLayout);
		ImageButton btnBack = (ImageButton)findViewById(R.id.searchSpotBtnBack);
		btnBack.setOnClickListener(this);

		LinearLayout clickLayout = (LinearLayout) findViewById(R.id.searchSpotPageLayout);
		clickLayout.setOnClickListener(this);

		clickLayout = (LinearLayout) findViewById(R.id.searchSpotKeywordLayout);
		clickLayout.setOnClickListener(this);

		Intent intent = getIntent();
		mIsbnCode = intent.getStringExtra("PublishId");
		mDbPath = FileUtil.getDbFilePath(getApplicationContext(), mIsbnCode);

		// Must run before addDynamicColumns, because the genre rows read mIsEnabledGenreSearch.
		setSearchSet();

		// Junre
		addDynamicColumns(layoutJunre);
	}

	private void setSearchSet() {
		SpotDb spotDb = new SpotDb(getApplicationContext(), mDbPath);
		List<SearchSetVo> searchSetList = spotDb.getSearchSetList();

		// Page
		LinearLayout pageLayout = (LinearLayout) findViewById(R.id.searchSpotPageLayout);
		// A disabled layout still takes touches but does not fire its click listener, so the page
		// search cannot be opened.
		pageLayout.setEnabled(isEnabledSearch(searchSetList, "page"));

		// Keyword
		LinearLayout keywordLayout = (LinearLayout) findViewById(R.id.searchSpotKeywordLayout);
		keywordLayout.setEnabled(isEnabledSearch(searchSetList, "text"));

		// Junre
		mIsEnabledGenreSearch = isEnabledSearch(searchSetList, "junre");
	}

	/**
	 * The first row whose trimmed type matches decides, and later rows with the same type are
	 * ignored. Example: a row of type "text " with the enabled flag turns keyword search on; with
	 * no matching row the option stays off.
	 */
	private boolean isEnabledSearch(List<SearchSetVo> searchSetList, String type) {
		// 設定が無い場合は、無効にする
		boolean enabled = false;
		for (SearchSetVo searchSetVo : searchSetList) {
			if (type.equals(searchSetVo.getType().trim())) {
				// 表示フラグ：1 有効
				enabled = searchSetVo.getViewFlag() == Constants.SearchSet.ENABLED;
				break;
			}
		}
		return enabled;
	}

	/**
	 * ダイナミックカラムの追加
	 * @param parentLayout
	 */
	private void addDynamicColumns(LinearLayout parentLayout) {
		// Adds a separator and then a row for each large category, so a separator sits above every
		// row, the first one included; an empty list adds nothing.
		SpotDb spotDb = new SpotDb(getApplicationContext(), mDbPath);
		List<GenreMasterVo> genreMasterList = spotDb.getLargeCategoryList();
		ImageView separator = null;
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;
		for (GenreMasterVo genreMasterVo : genreMasterList) {
			separator = getSeparator();
			// Inflated without a parent; addView below attaches it to the genre layout.
			layout = inflater.inflate(R.layout.search_spot_dynamic_column, null);
			layout.setId(DYNAMIC_COLUMNS_ID);
			layout.setTag(genreMasterVo);
			layout.setEnabled(mIsEnabledGenreSearch);
			layout.setOnClickListener(this);

			TextView tv = (TextView) layout.findViewById(R.id.searchSpotDynamicColumnsText);
			tv.setText(genreMasterVo.getName());

			parentLayout.addView(separator);
			parentLayout.addView(layout);
		}
	}

	/**
	 * セパレータの生成
	 * @return separator
	 */
	private ImageView getSeparator(){
		// Full width and 1dp high, converted to pixels for the current screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, Util.convertDpToPx(getApplicationContext(), 1));

		ImageView separator = new ImageView(getApplicationContext());
		separator.setLayoutParams(params);
		separator.setScaleType(ImageView.ScaleType.FIT_XY);
		// 1dpの横線は画面の解像度に関わらずひとつに定義しておく
		separator.setImageResource(android.R.drawable.divider_horizontal_bright);
		return separator;
	}

	// 中カテゴリ所持判断
	private void sendCategory(int largeCategoryCode, String junreName) {
		SpotDb spotDb = new SpotDb(getApplicationContext(), mDbPath);
		boolean hasMiddleCategory = spotDb.hasMiddleCategory();

		Intent intent;
		if (hasMiddleCategory) {
			intent = new Intent(getApplicationContext(), SearchSpotMiddleCategoryActivity.class);
		} else {
			intent = new Intent(getApplicationContext(), SearchSpotListActivity.class);
		}

		// 大カテゴリ情報をリスト画面又は中カテゴリ画面へ送る
		intent.putExtra("LargeCategoryCode", largeCategoryCode);
		intent.putExtra("PublishId", mIsbnCode);
		intent.putExtra("SearchType", Constants.SearchType.GENRE);
		// mPresentLL's x is sent as latitude and y as longitude; the other search screens use the
		// same mapping.
		intent.putExtra("Latitude", mPresentLL.x);
		intent.putExtra("Longitude", mPresentLL.y);
		startActivityForResult(intent, Constants.RequestCode.SPOT);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		if(viewId == R.id.searchSpotPageLayout){
			Intent intent = new Intent(getApplicationContext(), SearchSpotFromPageActivity.class);
			intent.putExtra("PublishId", mIsbnCode);
			intent.putExtra("Latitude", mPresentLL.x);
			intent.putExtra("Longitude", mPresentLL.y);
			startActivityForResult(intent, Constants.RequestCode.SPOT);
		}else if(viewId == R.id.searchSpotKeywordLayout){
			Intent intent = new Intent(getApplicationContext(), SearchSpotFromKeywordActivity.class);
			intent.putExtra("PublishId", mIsbnCode);
			intent.putExtra("Latitude", mPresentLL.x);
			intent.putExtra("Longitude", mPresentLL.y);
			startActivityForResult(intent, Constants.RequestCode.SPOT);
		}else if(viewId == R.id.searchSpotBtnBack){
			finish();
		} else if (viewId == DYNAMIC_COLUMNS_ID) {
			// The tag set in addDynamicColumns carries the category code and name for this row.
			GenreMasterVo tag = (GenreMasterVo) v.getTag();
			sendCategory(tag.getLargeCategory(), tag.getName());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// An OK result from any search screen is passed straight up and closes this screen,
		// returning the selected spot to the caller. The coupon code is not started from here.
		if (resultCode == Activity.RESULT_OK &&
				requestCode == Constants.RequestCode.SPOT) {
			// Other results, such as Back from the search screen, fall through and keep this
			// screen open.
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if (resultCode == Activity.RESULT_OK && requestCode == Constants.RequestCode.COUPON) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}

}
