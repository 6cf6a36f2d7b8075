/*
 * Shows one saved bookmark, loaded by the "seq_id" extra, and lets the user delete it, edit it or
 * close the screen. Delete goes through a confirm dialog, and when the database row is removed a
 * completion dialog appears; closing that dialog sets RESULT_OK and finishes. Edit starts
 * FavoriteEditActivity with the id, name and photo name, and when that screen returns RESULT_OK
 * this one also finishes with RESULT_OK. A successful delete or edit therefore reaches the caller
 * as RESULT_OK, while Close finishes without setting a result.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;

public class FavoriteDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Row id from the "seq_id" extra, or -1 when the extra is absent; it is used to load the
	 * bookmark, to delete it, and is passed on to the edit screen.
	 */
	private int mSeqId;
	private BookmarkVo mBookmarkVo;
	private LocalDb mDb;
	
	/* ダイアログ定数 */
	// 削除確認ダイアログ
	private static final int DIALOG_DELETE_CONFIRM = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_detail);
		
		mSeqId = getIntent().getIntExtra("seq_id", -1);
		
		// ボタンの取得とリスナー付与
		((ImageButton)findViewById(R.id.favoriteDetailBtnDelete)).setOnClickListener(this);
		((Button)findViewById(R.id.favoriteDetailBtnEdit)).setOnClickListener(this);
		((ImageButton)findViewById(R.id.favoriteDetailBtnClose)).setOnClickListener(this);
		
		// 各画面項目を設定
		mDb = new LocalDb(getApplicationContext());
		// Loaded only once here, so the shown name and icon are never reloaded; a successful edit
		// finishes this screen instead of returning to it.
		mBookmarkVo = mDb.getOneBookmarkList(mSeqId);
		((TextView)findViewById(R.id.favoriteDetailTxtName)).setText(mBookmarkVo.getSpotName());
		((ImageView)findViewById(R.id.favoriteDetailImgIcon)).setImageResource(Util.getFavoriteImageResourceId(mBookmarkVo.getPhotoName(), false));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.favoriteDetailBtnDelete:
			showDialog(DIALOG_DELETE_CONFIRM);
			break;
		case R.id.favoriteDetailBtnEdit:
			// 編集画面へ遷移
			Intent intent = new Intent(getApplicationContext(),FavoriteEditActivity.class);
			// seq_idの受け渡し
			intent.putExtra("seq_id", mSeqId);
			// 現在表示されている名前とアイコン
			intent.putExtra("favoriteSpotName", mBookmarkVo.getSpotName());
			intent.putExtra("favoritePhotoName", mBookmarkVo.getPhotoName());
			startActivityForResult(intent, Constants.RequestCode.BOOKMARK);
			break;
		case R.id.favoriteDetailBtnClose:
			// No setResult call is made, so the caller gets the platform default RESULT_CANCELED.
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, final Bundle bundle) {
		// ダイアログ設定用変数
		Dialog dialog = null;
		
		// showDialog creates a dialog for a given id only once and reuses it afterwards, so the
		// message and button text read from this bundle stay those of the first call.
		if (id == R.id.dialog_edit_bookmark_complete) {
			// 更新または削除、表示、完了ダイアログ
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(bundle.getString("bundle_key_message"));
			builder.setPositiveButton(bundle.getString("bundle_key_positive_button"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
					// 呼び出し元に結果を返して終了
					FavoriteDetailActivity.this.setResult(RESULT_OK);
					FavoriteDetailActivity.this.finish();
				}
			});
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
					boolean ret = false;
					// Back or search closes the dialog and the screen the same way as the button
					// does; any other key returns false and gets default handling.
					if (keyCode == KeyEvent.KEYCODE_SEARCH || keyCode == KeyEvent.KEYCODE_BACK) {
						d.dismiss();
						// 呼び出し元に結果を返して終了
						FavoriteDetailActivity.this.setResult(RESULT_OK);
						FavoriteDetailActivity.this.finish();
						ret = true;
					}
					return ret;
				}
			});
			dialog = builder.create();
			
		} else if (id == DIALOG_DELETE_CONFIRM) {
			// 削除の確認ダイアログ
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.details_favorite_delete_confirm_message);
			builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					// ブックマークから対象を削除
					boolean b = mDb.deleteSeqIdBookmark(mSeqId);
					// 削除して完了ダイアログを表示
					if (b) {
						// DBからの削除で完了したらダイアログ表示
						Bundle bundleDel = new Bundle();
						// The completion dialog is shown only when the delete reports success; on
						// false the confirm dialog just closes and the screen stays open.
						bundleDel.putString("bundle_key_message", getString(R.string.details_favorite_del_text));
						bundleDel.putString("bundle_key_positive_button", getString(R.string.dialog_button_close));
						showDialog(R.id.dialog_edit_bookmark_complete, bundleDel);
					}
				}
			});
			builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					d.dismiss();
				}
			});		
			dialog = builder.create();
		} else {
			dialog = super.onCreateDialog(id, bundle);
		}
		return dialog;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK from the edit request closes this screen; a cancelled edit leaves it
		// showing the data loaded in onCreate.
		if (resultCode == RESULT_OK && requestCode == Constants.RequestCode.BOOKMARK) {
			// 呼び出し元に結果を返して終了
			setResult(RESULT_OK);
			finish();
		}
	}
}
