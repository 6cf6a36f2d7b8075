/*
 * Shows the details of one spot, read by id from a spot database chosen by the "PublishId" extra.
 * onCreate binds the views and loads the record into mVo, which every later method reads; it then
 * fills the text rows, hiding any row whose data is empty, and decodes up to four photos on a
 * background thread into a Gallery with page-indicator dots. The favorite button's tag holds
 * DATA_INSERT or DATA_DEL: checkBookmarkData sets it on resume and after each add or delete, and
 * onClick branches on it. The map button finishes this screen with the spot id as its result,
 * while the route button goes through a confirmation dialog to the Google Maps app.
 */
package jp.dordetia.android.visittoyama;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import jp.dordetia.android.visittoyama.adapter.SpotImageAdapter;
import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;
import jp.dordetia.android.visittoyama.vo.SpotVo;

/**
 * The activity is its own click and gallery-selection listener, so onClick and onItemSelected
 * handle every button and the gallery that onCreate registers.
 */
public class SpotDetailActivity extends BaseLocationActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	// メンバ宣言
	private SpotVo mVo;
	private Gallery mSpotImageGallery;
	/**
	 * -1 when the intent has no "spot_id"; showMap returns this value to the caller unchanged.
	 */
	private int mSpotId;
	/**
	 * Publication id that picks the spot database file and the image folders, and is stored with
	 * bookmarks as their magazine id.
	 */
	private String mIsbnCode;
	private LinearLayout mTelephoneLayout;
	private LinearLayout mBusinessDayLayout;
	private LinearLayout mBusinessTimeLayout;
	private LinearLayout mHolidayLayout;
	private LinearLayout mPriceLayout;
	private LinearLayout mPlaceLayout;
	private LinearLayout mAccessLayout;
	private LinearLayout mParkingLayout;
	private LinearLayout mCardLayout;
	/**
	 * Hidden by setBookData when the spot has no introduction pages.
	 */
	private LinearLayout mBookLayout;
	private TextView mSpotTitle;
	private TextView mSpotDescription;
	private TextView mSpotTel;
	private TextView mSpotBusinessDay;
	private TextView mSpotBusinessTime;
	private TextView mSpotHoliday;
	private TextView mSpotPrice;
	private TextView mSpotPlace;
	private TextView mSpotAccess;
	private TextView mSpotParking;
	private TextView mSpotCard;
	private TextView mSpotBook;
	/**
	 * Four page dots, one per possible gallery photo; hidePageIcon hides the unused ones and
	 * onOffPageIcon lights the selected one.
	 */
	private ImageView mCarrousel1;
	private ImageView mCarrousel2;
	private ImageView mCarrousel3;
	private ImageView mCarrousel4;
	/**
	 * Its tag holds the spot URL, which onClick opens in a browser.
	 */
	private ImageButton mBtnResavation;
	/**
	 * Its tag holds an Integer, DATA_INSERT or DATA_DEL, which tells onClick whether a tap adds or
	 * deletes the bookmark.
	 */
	private ImageButton mBtnFavorite;

	// お気に入りテーブルアクセス用
	private LocalDb mDb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.spot_detail);

		// Used for bookmark existence checks and deletion; addFavorite opens its own LocalDb
		// instead of using this one.
		mDb = new LocalDb(getApplicationContext());

		// インテントから情報を取得
		mSpotId = getIntent().getIntExtra("spot_id", -1);
		mIsbnCode = getIntent().getStringExtra("PublishId");

		// スポットIDよりデータを取得
		String dbPath = FileUtil.getDbFilePath(getApplicationContext(), mIsbnCode);
		SpotDb spotDb = new SpotDb(getApplicationContext(), dbPath);
		// mVo must be loaded here, before setContent, the gallery thread and every click or dialog
		// handler, because all of them read it.
		mVo = spotDb.getSpotData(mSpotId);

		// GUIコンポーネントを設定
		mSpotImageGallery = (Gallery) findViewById(R.id.gallery);
		// Selecting an image moves the lit page dot, through onItemSelected.
		mSpotImageGallery.setOnItemSelectedListener(this);
		((ImageButton) findViewById(R.id.SpotDetailBtnDisplayMap)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.SpotDetailBtnGoogleMap)).setOnClickListener(this);
		mBtnFavorite = (ImageButton) findViewById(R.id.SpotDetailBtnFavorite);
		mTelephoneLayout = (LinearLayout) findViewById(R.id.SpotDetailsTelephoneLayout);
		mBusinessDayLayout = (LinearLayout) findViewById(R.id.SpotDetailsBusinessDayLayout);
		mBusinessTimeLayout = (LinearLayout) findViewById(R.id.SpotDetailsBusinessTimeLayout);
		mHolidayLayout = (LinearLayout) findViewById(R.id.SpotDetailsHolidayLayout);
		mPriceLayout = (LinearLayout) findViewById(R.id.SpotDetailsPriceLayout);
		mPlaceLayout = (LinearLayout) findViewById(R.id.SpotDetailsPlaceLayout);
		mAccessLayout = (LinearLayout) findViewById(R.id.SpotDetailsAccessLayout);
		mParkingLayout = (LinearLayout) findViewById(R.id.SpotDetailsParkingLayout);
		mCardLayout = (LinearLayout) findViewById(R.id.SpotDetailsCardLayout);
		mBookLayout = (LinearLayout) findViewById(R.id.SpotDetailsBookLayout);
		mSpotTitle = (TextView) findViewById(R.id.SpotDetailsTitle);
		mSpotDescription = (TextView) findViewById(R.id.SpotDetailsDescription);
		mSpotTel = (TextView) findViewById(R.id.SpotDetailsTel);
		mSpotBusinessDay = (TextView) findViewById(R.id.SpotDetailsBusinessDay);
		mSpotBusinessTime = (TextView) findViewById(R.id.SpotDetailsBusinessTime);
		mSpotHoliday = (TextView) findViewById(R.id.SpotDetailsHoliday);
		mSpotPrice = (TextView) findViewById(R.id.SpotDetailsPrice);
		mSpotPlace = (TextView) findViewById(R.id.SpotDetailsPlace);
		mSpotAccess = (TextView) findViewById(R.id.SpotDetailsAccess);
		mSpotParking = (TextView) findViewById(R.id.SpotDetailsParking);
		mSpotCard = (TextView) findViewById(R.id.SpotDetailsCard);
		mSpotBook = (TextView) findViewById(R.id.SpotDetailsBook);
		mCarrousel1 = (ImageView) findViewById(R.id.carrousel1);
		mCarrousel2 = (ImageView) findViewById(R.id.carrousel2);
		mCarrousel3 = (ImageView) findViewById(R.id.carrousel3);
		mCarrousel4 = (ImageView) findViewById(R.id.carrousel4);
		mBtnResavation = (ImageButton) findViewById(R.id.spotDetailBtnResavation);
		mBtnFavorite.setOnClickListener(this);
		((ImageButton) findViewById(R.id.spotDetailBtnClose)).setOnClickListener(this);
		((ImageButton) findViewById(R.id.spotDetailBtnBack)).setOnClickListener(this);
		mBtnResavation.setOnClickListener(this);

		// アイコン画像の設定
		((ImageView) findViewById(R.id.spotDetailImgGenre)).setImageBitmap(BitmapFactory.decodeFile(FileUtil.getJunreIconImagePath(getExternalFilesDir(null)
				+ File.separator + mIsbnCode, mVo.getDynamicCategoryIconName())));

		// コンテンツの設定
		setContent();

		// ギャラリー画像の設定
		setGalleryImageList();
	}

	/*** ボタンをクリックした時の動作 */
	@Override
	public void onClick(final View view) {
		// Dispatches on the view id, since this one listener serves all the buttons of the screen.
		final int id = view.getId();

		if (id == R.id.SpotDetailBtnDisplayMap) {
			// 地図へボタンクリック時の処理
			showMap();

		} else if (id == R.id.SpotDetailBtnGoogleMap) {
			// Google Mapで見るボタンクリック時の処理
			showDialog(R.id.dialog_spot_detail_show_route);

		} else if (id == R.id.SpotDetailBtnFavorite) {
			// おきにいりボタンクリック時の処理

			// ボタン状態の判別
			if ((Integer) mBtnFavorite.getTag() == Constants.SpotDetail.DATA_INSERT) {
				// お気に入りへ登録処理
				addFavorite();
				// Reads the stored state back, so a failed insert keeps the button in add mode and
				// a successful one switches it to delete mode.
				checkBookmarkData();

			} else if ((Integer) mBtnFavorite.getTag() == Constants.SpotDetail.DATA_DEL) {
				// お気に入りから削除する処理
				deleteFavorite();
			}

		} else if (id == R.id.spotDetailBtnClose	// 閉じるが押されたときの処理
				|| id == R.id.spotDetailBtnBack) {	// BACKが押されたときの処理

			// 終了
			finish();

		} else if (id == R.id.spotDetailBtnResavation) {

			// 外部ブラウザ起動
			String url = (String) view.getTag();
			// The URL comes from the button tag set in setContent; the button is hidden when that
			// URL is empty, so only a non-empty URL reaches this point.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(Uri.parse(url));
			startActivity(intent);

		}
	}

	// ギャラリー画像を設定する処理
	private void setGalleryImageList() {

		// Filled on the worker thread and read on the UI thread only after handler.post, which
		// runs after every add, so the two threads never use it at once.
		final List<Bitmap> list = new ArrayList<Bitmap>();

		// ハンドラを作成
		final Handler handler = new Handler();

		// File decoding runs off the UI thread; the Handler was created on the UI thread, and it
		// brings the result back there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 画像の設定
				if (!TextUtils.isEmpty(mVo.getPhotoName1())) {
					// Slots are checked in order 1 to 4 and empty names are skipped, so later
					// photos move forward: with only photos 2 and 4 set, the list holds two
					// bitmaps at positions 0 and 1.
					list.add(BitmapFactory.decodeFile(FileUtil.getSpotDetailImagePath(getApplicationContext(), mIsbnCode, mVo.getPhotoName1())));
				}
				if (!TextUtils.isEmpty(mVo.getPhotoName2())) {
					list.add(BitmapFactory.decodeFile(FileUtil.getSpotDetailImagePath(getApplicationContext(), mIsbnCode, mVo.getPhotoName2())));
				}
				if (!TextUtils.isEmpty(mVo.getPhotoName3())) {
					list.add(BitmapFactory.decodeFile(FileUtil.getSpotDetailImagePath(getApplicationContext(), mIsbnCode, mVo.getPhotoName3())));
				}
				if (!TextUtils.isEmpty(mVo.getPhotoName4())) {
					list.add(BitmapFactory.decodeFile(FileUtil.getSpotDetailImagePath(getApplicationContext(), mIsbnCode, mVo.getPhotoName4())));
				}

				// Views may only be changed on the UI thread, so the gallery and dots are updated
				// in this posted task.
				handler.post(new Runnable() {
					@Override
					public void run() {

						// ギャラリーの更新

						// 画像が1つも無い場合noimageの画像を追加
						if (list.size() == 0) {
							// The placeholder keeps the gallery from being empty, so the count
							// given to hidePageIcon is at least 1.
							list.add(BitmapFactory.decodeResource(getResources(), R.drawable.noimage));
						}
						// Dots are hidden before the adapter is set; for example, three photos
						// leave dots 1 to 3 visible.
						hidePageIcon(list.size());
						mSpotImageGallery.setAdapter(new SpotImageAdapter(getApplicationContext(), list));
					}
				});

			}
		}).start();
	}

	// コンテンツを設定
	private void setContent() {

		mSpotTitle.setText(mVo.getName());	// スポットのタイトルを設定
		((TextView)findViewById(R.id.spotDetailTxtLocalName)).setText(mVo.getLocalName());
		mSpotDescription.setText(mVo.getText());	// スポットの詳細情報を設定

		// 電話番号の設定
		if (!TextUtils.isEmpty(mVo.getTel())) {

			// The spot's own number is preferred; its note, if any, is added in parentheses,
			// giving "number(note)".
			StringBuilder builder = new StringBuilder();
			builder.append(mVo.getTel());

			if (!TextUtils.isEmpty(mVo.getTelNote())) {
				builder.append("(" + mVo.getTelNote() + ")");
			}
			mSpotTel.setText(builder.toString());	// スポットの電話番号と備考を設定
			// The tag records which number source filled the row: the spot's own phone here, or
			// the information phone in the branch below.
			mTelephoneLayout.setTag(Constants.SpotDetail.SEND_TEL);
		} else if (!TextUtils.isEmpty(mVo.getInformationTel())) {
			StringBuilder builder = new StringBuilder();
			builder.append(mVo.getInformationTel());
			if (!TextUtils.isEmpty(mVo.getInformation())) {
				builder.append("(" + mVo.getInformation() + ")");
			}
			mSpotTel.setText(builder.toString());
			// Fallback when the spot has no phone of its own: the information number with the
			// information text in parentheses.
			mTelephoneLayout.setTag(Constants.SpotDetail.SEND_INFO_TEL);
		} else {
			// With no number at all, the row's click listener and background are also cleared, so
			// the removed row keeps no tap behaviour.
			mTelephoneLayout.setVisibility(View.GONE);
			mTelephoneLayout.setOnClickListener(null);
			mTelephoneLayout.setBackgroundDrawable(null);
		}

		// 営業期間の設定
		if (!TextUtils.isEmpty(mVo.getLength())) {
			mSpotBusinessDay.setText(mVo.getLength());
		} else {
			mBusinessDayLayout.setVisibility(View.GONE);
		}

		// 営業時間の設定
		if (!TextUtils.isEmpty(mVo.getTime())) {
			mSpotBusinessTime.setText(mVo.getTime());
		} else {
			mBusinessTimeLayout.setVisibility(View.GONE);
		}

		// 休業日の設定
		if (!TextUtils.isEmpty(mVo.getHoliday())) {
			// Same pattern as the phone row: the value, then its note in parentheses only when the
			// note is non-empty.
			StringBuilder builder = new StringBuilder();
			builder.append(mVo.getHoliday());
			if (!TextUtils.isEmpty(mVo.getHolidayNote())) {
				builder.append("(" + mVo.getHolidayNote() + ")");
			}
			mSpotHoliday.setText(builder.toString());
		} else {
			mHolidayLayout.setVisibility(View.GONE);
		}

		// 入場料の設定
		if (!TextUtils.isEmpty(mVo.getPrice())) {
			StringBuilder builder = new StringBuilder();
			builder.append(mVo.getPrice());
			if (!TextUtils.isEmpty(mVo.getPriceNote())) {
				builder.append("(" + mVo.getPriceNote() + ")");
			}

			mSpotPrice.setText(builder.toString());
		} else {
			mPriceLayout.setVisibility(View.GONE);
		}

		// 住所の設定
		if (!TextUtils.isEmpty(mVo.getAddress())) {
			mSpotPlace.setText(mVo.getAddress());
		} else {
			mPlaceLayout.setVisibility(View.GONE);
		}

		// アクセスの設定
		if (!TextUtils.isEmpty(mVo.getAccess())) {
			mSpotAccess.setText(mVo.getAccess());
		} else {
			mAccessLayout.setVisibility(View.GONE);
		}

		// 駐車場の設定
		if (!TextUtils.isEmpty(mVo.getParking())) {

			// Price and capacity are joined with " / " only when both exist; parking "Yes", price
			// "Free" and number "50" give "Yes(Free / 50)", and with neither of the last two the
			// parentheses are left out.
			StringBuilder innerBuilder = new StringBuilder();
			if (!TextUtils.isEmpty(mVo.getParkingPrice())) {
				innerBuilder.append(mVo.getParkingPrice());
			}
			if (!TextUtils.isEmpty(mVo.getParkingNumber())) {
				if (!TextUtils.isEmpty(innerBuilder.toString())) {
					innerBuilder.append(" / ");
				}
				innerBuilder.append(mVo.getParkingNumber());
			}

			StringBuilder builder = new StringBuilder();
			builder.append(mVo.getParking());
			if (!TextUtils.isEmpty(innerBuilder.toString())) {
				builder.append("(" + innerBuilder.toString() + ")");
			}

			mSpotParking.setText(builder.toString());
		} else {
			mParkingLayout.setVisibility(View.GONE);
		}

		// カードの設定
		if (!TextUtils.isEmpty(mVo.getCredit())) {
			mSpotCard.setText(mVo.getCredit());
		} else {
			mCardLayout.setVisibility(View.GONE);
		}

		// The reservation button opens the spot's web page; without one it is hidden like an empty row.
		mBtnResavation.setTag(mVo.getUrl());
		// Because the tag is set before this check, onClick only ever reads a URL from a visible
		// button.
		if (TextUtils.isEmpty(mVo.getUrl())) {
			mBtnResavation.setVisibility(View.GONE);
		}

		// 紹介ページの設定
		String book_text = setBookData();
		// Empty when there are no pages; in that case setBookData has already hidden the row.
		mSpotBook.setText(book_text);


		// 地図から来た場合は閉じるボタン、それ以外は戻るボタンを表示
		if (getIntent().getBooleanExtra("isFromMap", false)) {
			((ImageButton)findViewById(R.id.spotDetailBtnBack)).setVisibility(View.INVISIBLE);
			((ImageButton)findViewById(R.id.spotDetailBtnClose)).setVisibility(View.VISIBLE);
		} else {
			((ImageButton)findViewById(R.id.spotDetailBtnBack)).setVisibility(View.VISIBLE);
			((ImageButton)findViewById(R.id.spotDetailBtnClose)).setVisibility(View.INVISIBLE);
		}

	}

	/**
	 * 紹介データを設定する処理
	 * @return 紹介データの文字列
	 */
	private String setBookData() {

		// 紹介ページが一件もない場合
		String book_text = "";

		// Each entry is the string "type,name,number"; a slot is included only when its name is
		// non-null.
		ArrayList<String> BookData = new ArrayList<String>();

		if (mVo.getPageTypeName1() != null) {
			BookData.add(mVo.getPageType1() + "," +  mVo.getPageTypeName1() + "," +  mVo.getPageNumber1());
		}
		if (mVo.getPageTypeName2() != null) {
			BookData.add(mVo.getPageType2() + "," +  mVo.getPageTypeName2() + "," +  mVo.getPageNumber2());
		}
		if (mVo.getPageTypeName3() != null) {
			BookData.add(mVo.getPageType3() + "," +  mVo.getPageTypeName3() + "," +  mVo.getPageNumber3());
		}
		if (mVo.getPageTypeName4() != null) {
			BookData.add(mVo.getPageType4() + "," +  mVo.getPageTypeName4() + "," +  mVo.getPageNumber4());
		}
		if (mVo.getPageTypeName5() != null) {
			BookData.add(mVo.getPageType5() + "," +  mVo.getPageTypeName5() + "," +  mVo.getPageNumber5());
		}

		if (BookData.size() != 0) {
			// This is a plain string sort, so entries sharing the same leading type text become
			// adjacent, which the grouping loop below depends on.
			Collections.sort(BookData);
			// Opens the first group as "name (number"; the parenthesis stays open until the type
			// changes or the loop ends.
			book_text = BookData.get(0).split(",")[1] + " (" + BookData.get(0).split(",")[2];
			int current_no = Integer.parseInt(BookData.get(0).split(",")[0]);
			// The same type adds ",number", and a new type closes the group and opens
			// "name(number". Entries "1,A,10", "1,A,12", "2,B,5" become "A (10,12) B(5)", and each
			// group uses the name from its first entry.
			for (int i = 1; i < BookData.size(); i++) {
				if (current_no == Integer.parseInt(BookData.get(i).split(",")[0])) {
					book_text += "," + BookData.get(i).split(",")[2];
				} else {
					book_text += ") " + BookData.get(i).split(",")[1] + "(" + BookData.get(i).split(",")[2];
					current_no = Integer.parseInt(BookData.get(i).split(",")[0]);
				}
			}
			book_text += ")";
			return book_text;
		} else { // 紹介ページデータがない場合
			// Hides the row and returns the empty string, which setContent still sets on the view.
			mBookLayout.setVisibility(View.GONE);
			return book_text;
		}
	}

	/**
	 * お気に入りデータを削除する処理
	 */
	private void deleteFavorite() {

		// Nothing is deleted here; this only builds the confirmation dialog's message and buttons.
		// The delete runs in that dialog's positive handler in onCreateDialog.
		Bundle args = new Bundle();
		args.putString("bundle_key_message", getString(R.string.spot_detail_dialog_favorite_delete_confirm, mVo.getName()));
		args.putString("bundle_key_positive_button", getString(R.string.dialog_button_yes));
		args.putString("bundle_key_negative_button", getString(R.string.dialog_button_no));
		showDialog(R.id.dialog_spot_detail_delete_bookmark_confirm, args);

	}

	/**
	 * お気に入りデータを追加する処理
	 */
	private void addFavorite() {

		// ブックマークテーブルにデータを追加
		Date date = new Date();
		BookmarkVo bookmarkVo = new BookmarkVo();
		// The spot category is written for every bookmark made from this screen.
		bookmarkVo.setCategoryCode(Constants.Database.BOOKMARK_CATEGORY_SPOT);
		// Only the first photo slot is stored, so a spot whose photo is in a later slot gets this
		// slot's value, which may be empty.
		bookmarkVo.setPhotoName(mVo.getPhotoName1());
		bookmarkVo.setAddDate(date);
		bookmarkVo.setLatitude(mVo.getLatitude());
		bookmarkVo.setLongitude(mVo.getLongitude());
		bookmarkVo.setMemo("");
		bookmarkVo.setMagazineId(mIsbnCode);
		bookmarkVo.setSpotId(mVo.getSpotId());
		bookmarkVo.setSpotName(mVo.getName());
		// The completion dialog is shown only on success; a failed insert shows no message, and
		// the checkBookmarkData call in onClick keeps the button in add mode.
		LocalDb insert_db = new LocalDb(getApplicationContext());
		boolean result = insert_db.addBookmark(bookmarkVo);
		if (result) {
			Bundle args = new Bundle();
			args.putString("bundle_key_message", getString(R.string.spot_detail_toast_add_data));
			args.putString("bundle_key_positive_button", getString(R.string.dialog_button_close));
			showDialog(R.id.dialog_spot_detail_add_bookmark_complete, args);
		}

	}

	/**
	 * 地図へ表示処理
	 */
	private void showMap() {

		// This screen does not open a map itself: the caller receives the spot id with RESULT_OK
		// and handles the display.
		Intent intent = new Intent();
		intent.putExtra("spot_id", mSpotId);
		setResult(Activity.RESULT_OK, intent);
		finish();

	}


	/**
	 * 選択状態の切り替え
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		// The gallery position maps straight to a dot index: position 0 lights dot 1, and so on.
		onOffPageIcon(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter) {
	}

	/**
	 * ページアイコンの処理
	 *
	 * @param position 選択中の画像の位置
	 */
	private void onOffPageIcon(final int position) {

		// 全てoffアイコンにする
		mCarrousel1.setImageResource(R.drawable.carrouseloff);
		mCarrousel2.setImageResource(R.drawable.carrouseloff);
		mCarrousel3.setImageResource(R.drawable.carrouseloff);
		mCarrousel4.setImageResource(R.drawable.carrouseloff);

		// ポジションに相当する場所のアイコンのみをonアイコンに変更
		if (position == 0) {
			// Only positions 0 to 3 have dots; any other position leaves all four off.
			mCarrousel1.setImageResource(R.drawable.carrouselon);
		} else if (position == 1) {
			mCarrousel2.setImageResource(R.drawable.carrouselon);
		} else if (position == 2) {
			mCarrousel3.setImageResource(R.drawable.carrouselon);
		} else if (position == 3) {
			mCarrousel4.setImageResource(R.drawable.carrouselon);
		}
	}
	// ページ画像の数に応じてCarrouselを隠す処理
	private void hidePageIcon(final int count) {

		// Dot 1 always stays visible; a count of 0 or above 4 falls to the last branch and leaves
		// only dot 1, the same as a count of 1.
		if (count == 1) {
			mCarrousel2.setVisibility(View.GONE);
			mCarrousel3.setVisibility(View.GONE);
			mCarrousel4.setVisibility(View.GONE);
		} else if (count == 2) {
			mCarrousel3.setVisibility(View.GONE);
			mCarrousel4.setVisibility(View.GONE);
		} else if (count == 3) {
			mCarrousel4.setVisibility(View.GONE);
		} else if (count == 4) {
			// nop
		} else {
			mCarrousel2.setVisibility(View.GONE);
			mCarrousel3.setVisibility(View.GONE);
			mCarrousel4.setVisibility(View.GONE);
		}

	}
	/**
	 * ブックマークにデータがあるかチェック
	 */
	private void checkBookmarkData(){
		// Queried with both the spot id and the publication id, the same key used for adding and
		// deleting.
		if (mDb.isExistsBookmark(mVo.getSpotId(), mIsbnCode)) {
			// The image shows what the next tap will do, and the Integer tag is what onClick
			// compares.
			mBtnFavorite.setImageResource(R.drawable.spot_detail_button_delete_favorite);
			mBtnFavorite.setTag(Constants.SpotDetail.DATA_DEL);
		} else {
			mBtnFavorite.setImageResource(R.drawable.spot_detail_button_add_favorite);
			mBtnFavorite.setTag(Constants.SpotDetail.DATA_INSERT);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the button matches the stored bookmark after returning from
		// another screen; this is also where the favorite tag is first set, after onCreate.
		checkBookmarkData();
	}



	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// For spot and coupon results the result is passed up unchanged and this screen
		// closes, so the caller gets the data directly.
		if ((resultCode == Activity.RESULT_OK) && (requestCode == Constants.RequestCode.SPOT)) {
			// Any other request code, or a result other than OK, leaves this screen open and sets
			// no result.
			setResult(Activity.RESULT_OK, data);
			finish();
		} else if ((resultCode == Activity.RESULT_OK) && (requestCode == Constants.RequestCode.COUPON)) {
			setResult(Activity.RESULT_OK, data);
			finish();
		}
	}


	@Override
	protected Dialog onCreateDialog(final int id, final Bundle bundle) {

		// Managed dialogs are built here once per id and then reused by later showDialog calls, so
		// the bundle text read in each branch comes from the first call.
		Dialog result = null;

		if (id == R.id.dialog_spot_detail_delete_bookmark_confirm) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(bundle.getString("bundle_key_title"));
			builder.setMessage(bundle.getString("bundle_key_message"));

			// 削除ボタンを登録
			builder.setPositiveButton(bundle.getString("bundle_key_positive_button"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {

					// ブックマークテーブルのデータを削除
					boolean result = mDb.deleteBookmark(mVo.getSpotId(), mIsbnCode);
					if (result) {
						// On success, the button returns to add mode before the completion dialog
						// is shown; on failure, nothing changes and no message appears.
						checkBookmarkData();
						Bundle args = new Bundle();
						args.putString("bundle_key_message", getString(R.string.spot_detail_toast_del_data));
						args.putString("bundle_key_positive_button", getString(R.string.dialog_button_close));
						showDialog(R.id.dialog_spot_detail_delete_bookmark_complete, args);
					}
				}
			});
			// キャンセルボタンを登録
			builder.setNegativeButton(bundle.getString("bundle_key_negative_button"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					// 処理なし
				}
			});
			result = builder.create();

		} else if (id == R.id.dialog_spot_detail_add_bookmark_complete) {

			// The add and delete completion dialogs only show a message and close; they change no
			// data.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(bundle.getString("bundle_key_message"));
			// 閉じるボタンを登録
			builder.setPositiveButton(bundle.getString("bundle_key_positive_button"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// ダイアログを閉じる
					dialog.dismiss();
				}
			});
			result = builder.create();

		} else if (id == R.id.dialog_spot_detail_delete_bookmark_complete) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(bundle.getString("bundle_key_message"));
			// ボタンを登録
			builder.setPositiveButton(bundle.getString("bundle_key_positive_button"), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					// ダイアログを閉じる
					dialog.dismiss();
				}
			});
			result = builder.create();

		} else if (id == R.id.dialog_spot_detail_show_route) {

			// 確認ダイアログを生成
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The route dialog is shown without arguments, so this branch takes its text from
			// string resources and does not read the bundle.
			builder.setMessage(R.string.spot_detail_dialog_message_google_map_confirm);
			builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// スポットの緯度経度を取得
					String urlString = "geo:0,0?q=" + mVo.getLatitude() + "," + mVo.getLongitude();
					// The geo URI centres on 0,0 and queries the spot's latitude and longitude, so
					// the map places a pin at the spot; setClassName sends the intent only to the
					// Google Maps app.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
					intent.setData(Uri.parse(urlString));
					startActivity(intent);
				}
			});
			builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			result = builder.create();

		} else {
			// Ids not handled here fall through to the base class.
			result = super.onCreateDialog(id, bundle);
		}

		return result;
	}

}
