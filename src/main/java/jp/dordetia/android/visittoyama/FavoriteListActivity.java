/*
 * Shows the bookmarks saved for one publish ID and, on a tap, opens a spot, returns a user
 * bookmark to the caller, or offers to delete a bookmark whose spot is gone. onCreate reads the
 * publish ID from the intent and derives the working directory and spot database path from it.
 * setList then reads bookmarks from LocalDb, adds genre, category and icon data from SpotDb to
 * spot bookmarks, and hands the resulting FavoriteListVo rows to FavoriteListAdapter. Deletion
 * runs as a chain of dialogs: confirm, delete from LocalDb, show completion, then drop the row
 * from the adapter.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.adapter.FavoriteListAdapter;
import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;
import jp.dordetia.android.visittoyama.vo.FavoriteListVo;

/**
 * お気に入りリスト(SQLite)一覧表示クラス
 *
 */
public class FavoriteListActivity extends BaseLocationActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/** パブリッシュID */
	private String mPublishId;
	
	/** ワーキングディレクトリ */
	private String mWorkingDir;
	
	/** DBパス */
	private String mDbPath;
	
	/**
	 * アクティビティ処理オーバーライド
	 * @param savedInstanceState 呼び出し元からのパラメータ
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_list);
		
		Intent intent = getIntent();
		// The publish ID must be read first, because both paths below and every LocalDb call in
		// this class are keyed by it.
		mPublishId = intent.getStringExtra("PublishId");
		mWorkingDir = FileUtil.getWorkingDirectoryPath(getApplicationContext(), mPublishId);
		mDbPath = FileUtil.getDbFilePath(getApplicationContext(), mPublishId);
		
		ImageButton backButton = (ImageButton) this
				.findViewById(R.id.favoriteListBtnBack);
		backButton.setOnClickListener(this);

		setList();
	}
	
    /**
     * SQLiteから取得したお気にいりをリストに表示する
     */
    private void setList() {
    	LocalDb localDb = new LocalDb(getApplicationContext());
    	SpotDb spotDb = new SpotDb(getApplicationContext(), mDbPath);
    	List<BookmarkVo> bookmark = localDb.getBookmarkList(mPublishId, mPresentLL, false);
    	// With no bookmarks the adapter is never set, and closing the no-data dialog finishes the
    	// activity.
    	if (bookmark.size() > 0) {
    		List<FavoriteListVo> list = new ArrayList<FavoriteListVo>();
    		
	    	for(int i = 0; i < bookmark.size(); i++) {
	    		FavoriteListVo vo = new FavoriteListVo();
	    		// Spot bookmarks use the spot ID as the row ID and take their icon and categories
	    		// from the spot database. User bookmarks use their sequence number instead, and
	    		// any other category code sets no ID.
	    		if (bookmark.get(i).getCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_SPOT) {
	    			int spotId = bookmark.get(i).getSpotId();
	        		vo.setId(spotId);
	        		
	        		vo.setGenreCode(spotDb.getGenreCode(spotId));
	        		
	        		int largeCategoryCode = spotDb.getLargeCategoryCode(spotId);
	        		vo.setLargeCategoryCode(largeCategoryCode);
	        		
	        		String iconName = spotDb.getDynamicCategoryIconName(spotId);
	        		// The icon name is switched to its 2x variant and then resolved to a path
	        		// under the working directory.
	        		vo.setIconName(
							FileUtil.getJunreIconImagePath(mWorkingDir,
									FileUtil.convertImageNameFromPngTo2xPng(iconName))
						);
	        		Log.d("VisitToyama", "iconName:" + iconName + 
	        				"\n↓\n" + FileUtil.convertImageNameFromPngTo2xPng(iconName) + 
	        				"\n↓\n" + FileUtil.getJunreIconImagePath(mWorkingDir, FileUtil.convertImageNameFromPngTo2xPng(iconName)));
	    		} else if (bookmark.get(i).getCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_USER) {
	    			vo.setId(bookmark.get(i).getSeq());
	    		}

	    		// When mIsLocated is false, -1 is passed in place of the bookmark's stored
	    		// distance.
	    		vo.setDistance(Util.distanceToString(mIsLocated ? bookmark.get(i).getDistance() : -1));
	    		vo.setType(bookmark.get(i).getCategoryCode());
	    		vo.setImgName(bookmark.get(i).getPhotoName());
	    		vo.setName(bookmark.get(i).getSpotName());
	    		
	    		list.add(vo);
	    	}
	    	// spotDb is also given to the adapter, so the same database handle serves the rows as
	    	// well as this loop.
	    	FavoriteListAdapter adapter = new FavoriteListAdapter(getApplicationContext(),list, mWorkingDir, spotDb);
			ListView listView = (ListView) findViewById(R.id.listview);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);	
    	} else {
    		showDialog(R.id.dialog_favorite_list_no_data);
    	}
    }
	
	/**
	 * ダイアログ準備メソッド
	 * @param id 準備するダイアログ
	 * @param dialog 準備するダイアログインスタンス
	 * @param args 呼び出し時に渡すパラメータ
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
		if (id == R.id.dialog_is_not_exists_spot) {
			final AlertDialog alert = (AlertDialog)dialog;
			// showDialog keeps a dialog per id until removeDialog, so the message is refreshed
			// here with the spot name from the current args.
			alert.setMessage(getString(R.string.map_dialog_confirm_message_delete_bookmark, args.getString("bundle_key_spot_name")));
		}
	}
	
	/**
	 * ダイアログ生成メソッド
	 * @param id 生成するダイアログのリソースID
	 * @param args 呼び出し時に渡すパラメータ
	 */
	@Override
	protected Dialog onCreateDialog(int id, final Bundle args) {
		AlertDialog.Builder builder = null;
		Dialog retDialog = null;
		
		if (id == R.id.dialog_favorite_list_no_data) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.favorite_list_dialog_message_no_data);
			builder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}
			});
			retDialog = builder.create();
		} else if (id == R.id.dialog_is_not_exists_spot) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.map_dialog_confirm_message_delete_bookmark, args.getString("bundle_key_spot_name")));
			// Yes deletes the bookmark by the spot ID in args. The cached completion dialog is
			// then removed so that it is rebuilt with these args, and its OK handler removes the
			// right row.
			builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					LocalDb localDb = new LocalDb(getApplicationContext());
					localDb.deleteBookmark(args.getInt("bundle_key_spot_id"), mPublishId);
					removeDialog(R.id.dialog_spot_detail_delete_bookmark_complete);
					showDialog(R.id.dialog_spot_detail_delete_bookmark_complete, args);
				}
			});
			builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			retDialog = builder.create();
		} else	if (id == R.id.dialog_spot_detail_delete_bookmark_complete) {
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.spot_detail_toast_del_data);
			builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					ListView list = (ListView) findViewById(R.id.listview);
					FavoriteListAdapter adapter = (FavoriteListAdapter)list.getAdapter();
					// The row is found by the list position saved at tap time and removed from the
					// adapter, which updates the list without reading the database again.
					FavoriteListVo favoriteListVo = adapter.getItem(args.getInt("bundle_key_position"));
					adapter.remove(favoriteListVo);
					dialog.dismiss();
				}
			});
			retDialog = builder.create();
		} else {
			// Dialog IDs not handled here fall through to the base activity.
			retDialog = super.onCreateDialog(id, args);
		}

		return retDialog;
	}
	
	/**
	 * クリック時処理オーバーライド
	 * 
	 * @param v
	 *            クリックされたView
	 */
    public void onClick(View v) {
    	switch (v.getId()) {
		case R.id.favoriteListBtnBack: //戻る
			finish();
			break;
		default:
			break;
		}
    }

	/**
	 * Item選択時の処理
	 * 
	 * @param parent 親Adapter
	 * @param view タップされたリストアイテム
	 * @param position 選択されたアイテムのポジション
	 * @param id 選択されたリストのID
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast holds because the adapter is filled only with FavoriteListVo rows built in
		// setList.
		FavoriteListVo favoriteListVo = (FavoriteListVo) parent.getItemAtPosition(position);
	
		if (favoriteListVo.getType() == Constants.Database.BOOKMARK_CATEGORY_SPOT) {
			SpotDb spotDb = new SpotDb(getApplicationContext(), mDbPath);
			// A spot bookmark whose spot is no longer in the spot database offers deletion instead
			// of opening the detail screen.
			if (!spotDb.isExistsSpot(favoriteListVo.getId())) {
				Bundle args = new Bundle();
				args.putInt("bundle_key_spot_id", favoriteListVo.getId());
				args.putInt("bundle_key_position", position);
				args.putString("bundle_key_spot_name", favoriteListVo.getName());
				// Both dialogs are made anew for each favourite, so their listeners act on its args.
				removeDialog(R.id.dialog_is_not_exists_spot);
				showDialog(R.id.dialog_is_not_exists_spot, args);
			} else {
				Intent intent = new Intent(getApplicationContext(), SpotDetailActivity.class);
				intent.putExtra("spot_id", favoriteListVo.getId());
				intent.putExtra("PublishId", mPublishId);
				intent.putExtra("isFromMap", false);
				// mPresentLL.x is sent as the latitude and mPresentLL.y as the longitude.
				intent.putExtra("Latitude", mPresentLL.x);
				intent.putExtra("Longitude", mPresentLL.y);
				// The request code SPOT routes the result to onActivityResult, which either
				// forwards it or reloads the list.
				startActivityForResult(intent, Constants.RequestCode.SPOT);
			}
		} else if (favoriteListVo.getType() == Constants.Database.BOOKMARK_CATEGORY_USER) {
			// A user bookmark opens no screen. Its sequence number goes back to the caller as
			// spot_id with isSearchSpot false, and the activity finishes.
			Intent intent = new Intent();
			intent.putExtra("spot_id", favoriteListVo.getId());
			
			intent.putExtra("isSearchSpot", false);
			
			intent.putExtra("Latitude", mPresentLL.x);
			intent.putExtra("Longitude", mPresentLL.y);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * 他Activityから復帰時に呼ばれる処理
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK from spot detail is forwarded to the caller with isSearchSpot set to true;
		// any other result from spot detail reloads the list, since bookmarks may have changed there.
		if (resultCode == RESULT_OK && requestCode == Constants.RequestCode.SPOT) {
			//マップにフラグを持たせておいて終了させるだけ
			data.putExtra("isSearchSpot", true);
			setResult(RESULT_OK, data);
			finish();
		} else if (requestCode == Constants.RequestCode.SPOT) {
			setList();
		}
	}

}
