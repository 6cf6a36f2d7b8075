/*
 * Reads the publish id, search type and criteria from the launching Intent, asks SpotDb for
 * matching spots relative to the inherited mPresentLL location, and turns each SpotVo into a
 * SearchListVo shown through a SearchListAdapter. An empty result instead shows a one-button
 * dialog that closes this screen. Tapping a row opens SpotDetailActivity for a result, and
 * onActivityResult hands OK results back to whoever opened this screen.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import jp.dordetia.android.visittoyama.adapter.SearchListAdapter;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.SearchListVo;
import jp.dordetia.android.visittoyama.vo.SpotVo;

/**
 * The activity is its own listener, both for the back button and for list rows.
 */
public class SearchSpotListActivity extends BaseLocationActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	// スポット詳細画面からの戻り値
	private static final int SPOT_DETAIL_BACK = 1001;
	
	// ID取得
	private String mIsbnCode = null;
	
	// spotディレクトリへのパス
	private String mWorkingDir = null;
	
	// dbへのパス
	private String mDbPath = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_spot_list);

		// 閉じるボタンを生成する
		ImageButton btn = (ImageButton) this.findViewById(R.id.searchSpotListBtnBack);
		btn.setOnClickListener(this);
		
		Intent i = getIntent();
		mIsbnCode = i.getStringExtra("PublishId");
		// Both paths are derived from the publish id; mWorkingDir is later joined with each spot's
		// photo and icon file names.
		mWorkingDir = FileUtil.getWorkingDirectoryPath(this.getApplicationContext(), mIsbnCode);
		mDbPath = FileUtil.getDbFilePath(this.getApplicationContext(), mIsbnCode);
		
		String keyword = i.getStringExtra("Keyword");
		int searchType = i.getIntExtra("SearchType", 0);
		// "PageType" and "PageNum" are only read for page search and default to 1 each.
		int pageType = i.getIntExtra("PageType", 1);
		int pageNum = i.getIntExtra("PageNum", 1);
		
		SpotDb db = new SpotDb(this.getApplicationContext(), mDbPath);
		
		List<SpotVo> spotList = new LinkedList<SpotVo>();
		
		// Any SearchType other than page, genre or keyword leaves spotList as the empty list, so the "not
		// found" dialog is shown.
		if(searchType == Constants.SearchType.PAGE){
			// ページ検索
			spotList = db.getSearchSpotList(mPresentLL.x, mPresentLL.y, pageType, pageNum);	
		}else if (searchType == Constants.SearchType.GENRE){
			// ジャンル検索
			int largeCode = i.getIntExtra("LargeCategoryCode", -1);
			int middleCode = i.getIntExtra("MiddleCategoryCode", -1);
			
			if(middleCode != -1){
				// 大＆中カテゴリ
				spotList = db.getSearchSpotGenreList(mPresentLL.x, mPresentLL.y, largeCode, middleCode);
			}else{
				// 大カテゴリのみ
				spotList = db.getSearchSpotGenreList(mPresentLL.x, mPresentLL.y, largeCode);
			}
			
		}else if (searchType == Constants.SearchType.KEYWORD){
			// キーワード検索
			spotList = db.getSpotListFromKeyword(mPresentLL.x, mPresentLL.y, keyword);
		}
		
		// All list views are set up only when there are hits, so the row listener is never
		// attached for an empty result.
		if(spotList.size() > 0){
			TextView listPage = (TextView)findViewById(R.id.listPage);
			// The hit count is formatted into the result-total string resource, e.g. 12 spots
			// gives that string filled with "12".
			listPage.setText(getString(R.string.search_spot_result_total, String.valueOf(spotList.size())));
			
			List<SearchListVo> ary = new ArrayList<SearchListVo>();
			for (int n=0; n < spotList.size(); n++) {
				SearchListVo vo = new SearchListVo();
				vo.setSpotId(spotList.get(n).getSpotId());
				vo.setShopName(spotList.get(n).getName());
				// The stored photo name is first converted from a JPEG name to a PNG name, then
				// resolved inside the working directory.
				vo.setShopImg(Util.getSpotImagePath(mWorkingDir, Util.convertImageNameFromJpegToPng(spotList.get(n).getPhotoName1())));
				vo.setLargeCategoryCode(spotList.get(n).getCategoryLarge());
				vo.setGenre(spotList.get(n).getGenre());
				// Without a location fix the stored distance is ignored and -1 is passed, so
				// distanceToString receives the no-location value.
				vo.setDistance(Util.distanceToString(mIsLocated ? spotList.get(n).getDistance() : -1));
				// スポットアイコン名取得
				String filename = FileUtil.getJunreIconImagePath(mWorkingDir, FileUtil.convertImageNameFromPngTo2xPng(spotList.get(n).getDynamicCategoryIconName()));
				// The icon name was converted to its 2x PNG variant before being resolved in the
				// working directory.
				vo.setIconName(filename);
				vo.setCouponName(spotList.get(n).getCouponName());
				// リストに格納
				ary.add(vo);
			}
			
			SearchListAdapter adapter = new SearchListAdapter(this.getApplicationContext(), ary);
			ListView listview = (ListView)findViewById(R.id.listview);
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(this);
		}else{
			// Message and button text travel in a Bundle because onCreateDialog builds the dialog
			// from these two keys.
			Bundle dialogParam = new Bundle();
			dialogParam.putString("bundle_key_message", getString(R.string.search_spot_notfound));
			dialogParam.putString("bundle_key_positive_button", getString(R.string.dialog_button_back));
			showDialog(R.id.dialog_no_result, dialogParam);
		}
	}
	
	/**
	 * 検索画面から戻る
	 */
	@Override
	public void onClick(View v) {
		// Only the back button id is handled; any other view id does nothing.
		switch (v.getId()) {
			case R.id.searchSpotListBtnBack: {
				this.finish();
				break;
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows hold the SearchListVo objects built in onCreate, so the cast matches what the
		// adapter was given.
		SearchListVo item = (SearchListVo)parent.getItemAtPosition(position);

		final Intent spotItent = new Intent(getApplicationContext(), SpotDetailActivity.class);
		spotItent.putExtra("spot_id", item.getSpotId());
		spotItent.putExtra("PublishId", mIsbnCode);
		// The current location goes along as Latitude (x) and Longitude (y) so the detail screen
		// starts from the same position.
		spotItent.putExtra("Latitude", mPresentLL.x);
		spotItent.putExtra("Longitude", mPresentLL.y);
 	    // SPOT_DETAIL_BACK is the request code matched in onActivityResult.
 	    startActivityForResult(spotItent, SPOT_DETAIL_BACK);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from the detail screen or from a coupon request is passed straight up and
		// this screen closes, so an OK result unwinds every list screen in the chain.
		if (resultCode == RESULT_OK && requestCode == SPOT_DETAIL_BACK) {
		    setResult(RESULT_OK, data);
		    finish();
		}else if (resultCode == RESULT_OK && requestCode == Constants.RequestCode.COUPON) {
		    setResult(RESULT_OK, data);
		    finish();
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog result = null;
		// Only the no-result dialog is built here; every other id goes to the base class.
		if (id == R.id.dialog_no_result) {
			// 該当スポットが無い場合
			AlertDialog.Builder builder = new AlertDialog.Builder(SearchSpotListActivity.this);

			// args must be the Bundle passed with showDialog in onCreate, which is where both keys
			// are set.
			builder.setMessage(args.getString("bundle_key_message"));
			builder.setPositiveButton(args.getString("bundle_key_positive_button"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					boolean result = false;
					// Back and Search both dismiss and close the screen and return true to consume
					// the key; any other key returns false and is left to the dialog.
					if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH) {
						dialog.dismiss();
						finish();
						result = true;
					}
					return result;
				}
			});
			result = builder.create();
		} else {
			result = super.onCreateDialog(id, args);
		}
		return result;
	}
}
