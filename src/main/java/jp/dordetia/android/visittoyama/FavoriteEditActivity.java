/*
 * Edits a bookmark's name and icon and writes both back to the local database. The user types a
 * name and taps one of twenty icon layouts; each tap stores an icon name string in
 * mSelectedImageName and moves one shared check-mark view onto that layout. Register leads through
 * a confirm dialog to upDateItem, which updates the row given by the "seq_id" extra. On success a
 * completion dialog appears, and its button or the back/search key sets RESULT_OK and finishes.
 * The chosen icon name is kept in the instance state and restored before checkDefaultIcon marks it
 * again.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Date;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;

/**
 * State shared across the methods: mImgChecked is the single check-mark view moved between icon
 * layouts, mSelectedImageName is the icon name later written to the database, and mEtPointName
 * holds the edited name. LAYOUT_IDS must list every icon layout so the mark can be found and
 * removed wherever it sits.
 */
public class FavoriteEditActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {

	// 選択されているアイコンからcheckedマークをはずすために使用(field設置)
	private ImageView mImgChecked;
	// EditText field
	private EditText mEtPointName;
	// selected imageName
	private String mSelectedImageName = null;

	// ダイアログ定数
	private static final int DIALOG_EDIT_CONFIRM = 1;

	// アイコン（LAYOUT）のID一覧
	//@formatter:off
	private static final int[] LAYOUT_IDS = { 
			R.id.favoriteIcon1, 
			R.id.favoriteIcon2, 
			R.id.favoriteIcon3, 
			R.id.favoriteIcon4,
			R.id.favoriteIcon5, 
			R.id.favoriteIcon6, 
			R.id.favoriteIcon7,
			R.id.favoriteIcon8,
			R.id.favoriteIcon9,
			R.id.favoriteIconAtm,
			R.id.favoriteIconCheck,
			R.id.favoriteIconHeart,
			R.id.favoriteIconHotel,
			R.id.favoriteIconCamera,
			R.id.favoriteIconPhoto,
			R.id.favoriteIconShop,
			R.id.favoriteIconStar,
			R.id.favoriteIconGourmet,
			R.id.favoriteIconTaxi,
			R.id.favoriteIconWc
			};
	//@formatter:on

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_edit);

		// 画面項目にアタッチ
		mEtPointName = (EditText) findViewById(R.id.editFavoriteEtName);

		// チェック用ImageView
		mImgChecked = new ImageView(getApplicationContext());
		// The mark is built in code as one view that gets re-parented: it is centred in whichever
		// icon layout it is added to, and since a view has a single parent, at most one layout
		// shows it at a time.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mImgChecked.setImageResource(R.drawable.favorite_icon_checked_mark);
		mImgChecked.setLayoutParams(params);
		// This id is how removeCheckedImageWithoutTarget recognises the mark among a layout's
		// children.
		mImgChecked.setId(R.id.favorite_checked_mark);

		// ボタンにリスナーを付加する
		Button btnRegist = (Button) findViewById(R.id.editFavoriteBtnRegist);
		btnRegist.setOnClickListener(this);

		// EditTextにリスナーを付加する（Doneボタン）
		mEtPointName.setOnEditorActionListener(this);

		// 戻るボタンにリスナー付与
		ImageButton closeButton = (ImageButton) findViewById(R.id.editFavoriteBtnBack);
		closeButton.setOnClickListener(this);

		// 各アイコンLayoutにタップリスナーを付加する
		RelativeLayout favoriteRelLayout1 = (RelativeLayout) findViewById(R.id.favoriteIcon1);
		// Each icon layout wired here must also appear in LAYOUT_IDS, in a case of onClick and in
		// checkDefaultIcon, so adding an icon means updating all four places.
		favoriteRelLayout1.setOnClickListener(this);
		RelativeLayout favoriteRelLayout2 = (RelativeLayout) findViewById(R.id.favoriteIcon2);
		favoriteRelLayout2.setOnClickListener(this);
		RelativeLayout favoriteRelLayout3 = (RelativeLayout) findViewById(R.id.favoriteIcon3);
		favoriteRelLayout3.setOnClickListener(this);
		RelativeLayout favoriteRelLayout4 = (RelativeLayout) findViewById(R.id.favoriteIcon4);
		favoriteRelLayout4.setOnClickListener(this);
		RelativeLayout favoriteRelLayout5 = (RelativeLayout) findViewById(R.id.favoriteIcon5);
		favoriteRelLayout5.setOnClickListener(this);
		RelativeLayout favoriteRelLayout6 = (RelativeLayout) findViewById(R.id.favoriteIcon6);
		favoriteRelLayout6.setOnClickListener(this);
		RelativeLayout favoriteRelLayout7 = (RelativeLayout) findViewById(R.id.favoriteIcon7);
		favoriteRelLayout7.setOnClickListener(this);
		RelativeLayout favoriteRelLayout8 = (RelativeLayout) findViewById(R.id.favoriteIcon8);
		favoriteRelLayout8.setOnClickListener(this);
		RelativeLayout favoriteRelLayout9 = (RelativeLayout) findViewById(R.id.favoriteIcon9);
		favoriteRelLayout9.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutAtm = (RelativeLayout) findViewById(R.id.favoriteIconAtm);
		favoriteRelLayoutAtm.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutCheck = (RelativeLayout) findViewById(R.id.favoriteIconCheck);
		favoriteRelLayoutCheck.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutHeart = (RelativeLayout) findViewById(R.id.favoriteIconHeart);
		favoriteRelLayoutHeart.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutHotel = (RelativeLayout) findViewById(R.id.favoriteIconHotel);
		favoriteRelLayoutHotel.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutCamera = (RelativeLayout) findViewById(R.id.favoriteIconCamera);
		favoriteRelLayoutCamera.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutPhoto = (RelativeLayout) findViewById(R.id.favoriteIconPhoto);
		favoriteRelLayoutPhoto.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutShop = (RelativeLayout) findViewById(R.id.favoriteIconShop);
		favoriteRelLayoutShop.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutStar = (RelativeLayout) findViewById(R.id.favoriteIconStar);
		favoriteRelLayoutStar.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutGourmet = (RelativeLayout) findViewById(R.id.favoriteIconGourmet);
		favoriteRelLayoutGourmet.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutTaxi = (RelativeLayout) findViewById(R.id.favoriteIconTaxi);
		favoriteRelLayoutTaxi.setOnClickListener(this);
		RelativeLayout favoriteRelLayoutWc = (RelativeLayout) findViewById(R.id.favoriteIconWc);
		favoriteRelLayoutWc.setOnClickListener(this);

		// 各項目を設定
		mEtPointName.setText(getIntent().getStringExtra("favoriteSpotName"));
		// 現在の画像にチェックを付ける (an activity made anew keeps the icon the user chose)
		mSelectedImageName = savedInstanceState != null ? savedInstanceState.getString("favoritePhotoName")
				: getIntent().getStringExtra("favoritePhotoName");
		// Runs after mImgChecked is built above, because it adds that view to the layout matching
		// the current name.
		checkDefaultIcon();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the picked icon across recreation; onCreate reads this key before falling back to
		// the intent extra.
		outState.putString("favoritePhotoName", mSelectedImageName);
	}

	/*
	 * 各チェックアイコンを現在のイメージ名と照合してアイコンを付加するメソッド
	 */
	private void checkDefaultIcon() {
		// A null or empty name leaves every icon unmarked; upDateItem still saves that name
		// unchanged.
		if (TextUtils.isEmpty(mSelectedImageName)) {
			return;
		}
		// Each known name maps to exactly one layout, e.g. "spot_icon_atm" marks favoriteIconAtm,
		// and a name matching none of these strings leaves no mark. These strings must equal the
		// ones assigned in onClick.
		if (mSelectedImageName.equals("spot_icon_1")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon1))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_2")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon2))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_3")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon3))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_4")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon4))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_5")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon5))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_6")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon6))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_7")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon7))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_8")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon8))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_9")) {
			((RelativeLayout) findViewById(R.id.favoriteIcon9))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_atm")) {
			((RelativeLayout) findViewById(R.id.favoriteIconAtm))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_check")) {
			((RelativeLayout) findViewById(R.id.favoriteIconCheck))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_heart")) {
			((RelativeLayout) findViewById(R.id.favoriteIconHeart))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_hotel")) {
			((RelativeLayout) findViewById(R.id.favoriteIconHotel))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_camera")) {
			((RelativeLayout) findViewById(R.id.favoriteIconCamera))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_photo")) {
			((RelativeLayout) findViewById(R.id.favoriteIconPhoto))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_shop")) {
			((RelativeLayout) findViewById(R.id.favoriteIconShop))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_star")) {
			((RelativeLayout) findViewById(R.id.favoriteIconStar))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_gourmet")) {
			((RelativeLayout) findViewById(R.id.favoriteIconGourmet))
					.addView(mImgChecked);
		} else if (mSelectedImageName
				.equals("spot_icon_taxi")) {
			((RelativeLayout) findViewById(R.id.favoriteIconTaxi))
					.addView(mImgChecked);
		} else if (mSelectedImageName.equals("spot_icon_wc")) {
			((RelativeLayout) findViewById(R.id.favoriteIconWc))
					.addView(mImgChecked);
		}
	}

	/*
	 * ブックマークDBを更新するメソッド
	 */
	private void upDateItem() {

		// アップデート時刻の取得
		Date nowDate = new Date();

		// ブックマークVOに格納
		BookmarkVo bookmarkVo = new BookmarkVo();
		// The row to update is the same "seq_id" the detail screen passed in, with -1 when the
		// extra is missing.
		bookmarkVo.setSeq(getIntent().getIntExtra("seq_id", -1));
		bookmarkVo.setPhotoName(mSelectedImageName);
		// The add date is overwritten with the time of this update.
		bookmarkVo.setAddDate(nowDate);
		// The name is stored exactly as currently typed, with no trimming.
		bookmarkVo.setSpotName(mEtPointName.getText().toString());

		// ブックマークDBにセット
		LocalDb localDb = new LocalDb(getApplicationContext());
		boolean b = localDb.upDateBookmark(bookmarkVo);

		// On false no dialog is shown; the confirm dialog has already closed, so the user stays on
		// this screen with the edits intact.
		if (b) {
			// 更新に成功したら成功ダイアログを表示
			Bundle bundle = new Bundle();
			bundle.putString("bundle_key_message",
					getString(R.string.edit_favorite_updete_text));
			bundle.putString("bundle_key_positive_button",
					getString(R.string.dialog_button_close));
			// The message and button text travel in the bundle that onCreateDialog reads for this
			// id.
			showDialog(R.id.dialog_edit_bookmark_complete, bundle);
		}
	}

	/**
	 * すべてのアイコンからチェックマークを消すメソッド
	 * 
	 * @param targetImageId
	 *            対象となるイメージ
	 */
	private void removeCheckedImageWithoutTarget(int targetImageId) {
		// すべての項目をイテレートしてmImgCheckedを発見したら削除する
		for (int i = 0; i < LAYOUT_IDS.length; i++) {
			// Every id in LAYOUT_IDS must resolve to a RelativeLayout in this layout, or
			// getChildCount is called on null.
			RelativeLayout rl = (RelativeLayout) findViewById(LAYOUT_IDS[i]);
			for (int j = 0; j < rl.getChildCount(); j++) {
				// Matched by the id set in onCreate; a layout holds at most one match. break
				// leaves the child loop right after removeViewAt shifts the remaining indices,
				// while the outer loop still visits the other layouts.
				if (rl.getChildAt(j).getId() == mImgChecked.getId()) {
					// Viewを削除して終了
					rl.removeViewAt(j);
					break;
				}
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.editFavoriteBtnRegist:
			// 更新の確認ダイアログを表示
			showDialog(DIALOG_EDIT_CONFIRM);
			break;
		// Each icon case follows the same order: record the name, detach the mark from wherever it
		// is, then add it to the tapped layout; addView throws if the view still has a parent, so
		// removal must come first. Example: with favoriteIcon1 marked, tapping favoriteIcon3 sets
		// "spot_icon_3", removes the mark from favoriteIcon1 and adds it to favoriteIcon3, while
		// tapping the marked icon again removes and re-adds it in place.
		case R.id.favoriteIcon1:
			mSelectedImageName = "spot_icon_1";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon2:
			mSelectedImageName = "spot_icon_2";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon3:
			mSelectedImageName = "spot_icon_3";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon4:
			mSelectedImageName = "spot_icon_4";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon5:
			mSelectedImageName = "spot_icon_5";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon6:
			mSelectedImageName = "spot_icon_6";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon7:
			mSelectedImageName = "spot_icon_7";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon8:
			mSelectedImageName = "spot_icon_8";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIcon9:
			mSelectedImageName = "spot_icon_9";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconAtm:
			mSelectedImageName = "spot_icon_atm";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconCheck:
			mSelectedImageName = "spot_icon_check";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconHeart:
			mSelectedImageName = "spot_icon_heart";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconHotel:
			mSelectedImageName = "spot_icon_hotel";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconCamera:
			mSelectedImageName = "spot_icon_camera";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconPhoto:
			mSelectedImageName = "spot_icon_photo";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconShop:
			mSelectedImageName = "spot_icon_shop";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconStar:
			mSelectedImageName = "spot_icon_star";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconGourmet:
			mSelectedImageName = "spot_icon_gourmet";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconTaxi:
			mSelectedImageName = "spot_icon_taxi";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		case R.id.favoriteIconWc:
			mSelectedImageName = "spot_icon_wc";
			removeCheckedImageWithoutTarget(view.getId());
			((RelativeLayout) view).addView(mImgChecked);
			break;
		// No result is set, so the detail screen receives RESULT_CANCELED and stays open.
		case R.id.editFavoriteBtnBack:
			// クローズ
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onEditorAction(TextView view, int id, KeyEvent event) {
		// When the action comes with no key event, nothing is done here.
		if (event != null) {
			// enter押下時にソフトキーボードを閉じる
			if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
				InputMethodManager imm = (InputMethodManager) this
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// The keyboard is hidden using the edited field's window token.
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
		// Returning false leaves the editor action to its default handling as well.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		// ダイアログ設定用変数
		Dialog dialog = null;

		// Same dialog id as the detail screen uses; since showDialog creates a dialog per id only
		// once, later showings display the bundle text of the first call.
		if (id == R.id.dialog_edit_bookmark_complete) {
			// 更新または削除、表示、完了ダイアログ
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(bundle.getString("bundle_key_message"));
			builder.setPositiveButton(
					bundle.getString("bundle_key_positive_button"),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface d, int which) {
							d.dismiss();
							// 詳細画面に結果を返して終了
							FavoriteEditActivity.this.setResult(RESULT_OK);
							// Finishing with RESULT_OK makes FavoriteDetailActivity finish in turn
							// and pass RESULT_OK on to its own caller.
							FavoriteEditActivity.this.finish();
						}
					});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface d, int keyCode,
						KeyEvent event) {
					boolean ret = false;
					// Back or search behaves like the button; other keys return false for default
					// handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_BACK) {
						d.dismiss();
						// 詳細画面に結果を返して終了
						FavoriteEditActivity.this.setResult(RESULT_OK);
						FavoriteEditActivity.this.finish();
						ret = true;
					}
					return ret;
				}
			});
			dialog = builder.create();

		} else if (id == DIALOG_EDIT_CONFIRM) {
			// 編集の確認ダイアログ
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.edit_favorite_dialog_message_confirm);
			builder.setPositiveButton(R.string.dialog_button_yes,
					new DialogInterface.OnClickListener() {
						// The dialog closes on its own after this button, and upDateItem then
						// decides whether the completion dialog follows.
						@Override
						public void onClick(DialogInterface d, int which) {
							// 編集して完了ダイアログを表示
							upDateItem();
						}
					});
			builder.setNegativeButton(R.string.dialog_button_no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// No closes only the dialog; nothing is saved and the edits stay on
							// screen.
							d.dismiss();
						}
					});
			dialog = builder.create();
		} else {
			// Ids other than these two go to the framework's default handling.
			dialog = super.onCreateDialog(id, bundle);
		}
		return dialog;
	}
}
