/*
 * Shows the menu screen for one guidebook, chosen by the "PublishId" extra. It loads that
 * guidebook's record from the local database, shows its cover image and names, and sends each
 * button to another screen. The guidebook id goes to every screen opened from here, and the spot
 * search and favorites screens also receive the position held in mPresentLL. Those two screens are
 * opened for a result, and a result they return is turned into a jump to the map screen.
 */
package jp.dordetia.android.visittoyama;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

public class MenuActivity extends BaseLocationActivity 
							implements View.OnClickListener{
	
	/**
	 * Guidebook id read once from the launching intent and kept so each button and result handler
	 * can forward it.
	 */
	private String mPublishId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		mPublishId = getIntent().getStringExtra("PublishId");
		
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
		// initUi reads the names from this record without a null check, so the id must match a
		// stored guidebook.
		RegistPublishItem publishItem = helper.getPublishItem(mPublishId);
		initUi(publishItem);
	}
	
	private void initUi(final RegistPublishItem publishItem){
		String imagePath = FileUtil.getPublishImageDirectory(getApplicationContext());
		// The cover file name comes from its own extra, not from the database record, and is
		// joined to the image directory with a slash.
		final String fileName = getIntent().getStringExtra("frontCoverImageName");
		imagePath += "/" + fileName;
		File frontCoverFile = new File(imagePath);
		// The cover is decoded only when the file exists; otherwise the image view keeps whatever
		// the layout supplies.
		if(frontCoverFile.exists()){
			Bitmap image = BitmapFactory.decodeFile(imagePath);
			ImageView frontCoverView = (ImageView) findViewById(R.id.menuImgFrontCover);
			frontCoverView.setImageBitmap(image);
		}
		// A null or empty name hides its text view with GONE, so the layout closes the gap instead
		// of showing a blank line.
		if(TextUtils.isEmpty(publishItem.getPublishTypeName())){
			((TextView) findViewById(R.id.menuTxtSeriesName)).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.menuTxtSeriesName)).setText(publishItem.getPublishTypeName());
		}
		if(TextUtils.isEmpty(publishItem.getPublishName())){		
			((TextView) findViewById(R.id.menuTxtPublishName)).setVisibility(View.GONE);
		}else{
			((TextView) findViewById(R.id.menuTxtPublishName)).setText(publishItem.getPublishName());
		}
		
		((ImageButton) findViewById(R.id.menuBtnBack)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.menuBtnSpotSearch)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.menuBtnFavorite)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.menuBtnViewMap)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.menuBtnTravelInformation)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Back only finishes. Search and favorites start for a result so onActivityResult can
		// follow up. Map and travel information are started without expecting a result.
		switch(v.getId()){
		case R.id.menuBtnBack:
			finish();
			break;
		case R.id.menuBtnSpotSearch:
			Intent searchIntent = new Intent(getApplicationContext(), SearchSpotActivity.class);
			searchIntent.putExtra("PublishId", mPublishId);
			// mPresentLL.x is sent as latitude and y as longitude, and every intent in this class
			// uses the same mapping.
			searchIntent.putExtra("Latitude", mPresentLL.x);
			searchIntent.putExtra("Longitude", mPresentLL.y);
			startActivityForResult(searchIntent, Constants.RequestCode.SPOT);
			break;
		case R.id.menuBtnFavorite:
			Intent favoriteIntent = new Intent(getApplicationContext(), FavoriteListActivity.class);
			favoriteIntent.putExtra("PublishId", mPublishId);
			favoriteIntent.putExtra("Latitude", mPresentLL.x);
			favoriteIntent.putExtra("Longitude", mPresentLL.y);
			startActivityForResult(favoriteIntent, Constants.RequestCode.BOOKMARK);
			break;
		case R.id.menuBtnViewMap:
			Intent mapIntent = new Intent(getApplicationContext(), MapActivity.class);
			mapIntent.putExtra("PublishId", mPublishId);
			startActivity(mapIntent);
			break;
		case R.id.menuBtnTravelInformation:
			Intent informationIntent = new Intent(getApplicationContext(), InformationWebActivity.class);
			informationIntent.putExtra("title", getString(R.string.travel_information_title));
			// The page address is built from the guidebook id, so the information shown follows
			// the current guidebook.
			informationIntent.putExtra("url", FileUtil.getTravelInformationUrl(getApplicationContext(), mPublishId));
			startActivity(informationIntent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode){
		case Constants.RequestCode.SPOT:
		// Both request codes share one path: on RESULT_OK the map opens in spot-search mode at the
		// current position.
		case Constants.RequestCode.COUPON:
			if (resultCode == RESULT_OK) {
				// 何かとってきたらフィードバックして、マップ画面へ遷移.
				Intent intent = new Intent(getApplicationContext(), MapActivity.class);
				intent.putExtra("PublishId", mPublishId);
				intent.putExtra("isSearchSpot", true);
				intent.putExtra("Latitude", mPresentLL.x);
				intent.putExtra("Longitude", mPresentLL.y);
				// spot_id is copied only when the result carries it, so otherwise the map intent
				// lacks the extra entirely instead of getting a default.
				if (data.hasExtra("spot_id")) {
					int spotId = data.getIntExtra("spot_id", -1);
					intent.putExtra("spot_id", spotId);
				}
				startActivity(intent);
			}
			break;
		case Constants.RequestCode.BOOKMARK:
			if (resultCode == RESULT_OK) {
				// お気に入りから選んだスポットのIDを取得し、マップ画面へ遷移
				int spotId = data.getIntExtra("spot_id", -1);
				Intent intent = new Intent(getApplicationContext(), MapActivity.class);
				intent.putExtra("PublishId", mPublishId);
				intent.putExtra("spot_id", spotId);
				intent.putExtra("isSearchSpot", data.getBooleanExtra("isSearchSpot", false));
				intent.putExtra("Latitude", mPresentLL.x);
				intent.putExtra("Longitude", mPresentLL.y);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
		
	}
}
