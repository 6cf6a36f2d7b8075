/*
 * Shows the list of guidebooks and sends a tap on one of them to the right next screen. Each
 * resume rebuilds the layout and loads the list on a worker thread. It uses the parser's
 * no-argument parse when connectivity is on, and the locally stored XML when offline or when that
 * parse returns null. The result then goes to the UI thread to fill the ListView. Items from the
 * network get a map status from their end date, the database record and the external files
 * directory (1 past end date, 2 needs download, 3 version differs, 4 nothing to download), and a
 * tap reads that status. mList and mIsNetworkEnabled are shared by the UI thread and the worker,
 * and the flag decides the edit button and the offline notice.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.dordetia.android.visittoyama.adapter.PublishListAdapter;
import jp.dordetia.android.visittoyama.parser.MagazineListParser;
import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

/**
 * ガイドブック選択画面
 */
public class PublishListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Written on the worker thread in setList; the UI thread only sees it through the final copy
	 * handed to runOnUiThread.
	 */
	private List<RegistPublishItem> mList;
	/**
	 * Starts as the connectivity state read in init; the worker clears it when the network parse
	 * falls back to local data, so the offline notice appears even though the device is online.
	 */
	private boolean mIsNetworkEnabled;

	/**
	 * Request code used when startMenu opens MenuActivity for a result.
	 */
	private static final int SHOW_MAP_FORM = 0;
	/**
	 * Ids passed to showDialog and matched in onCreateDialog.
	 */
	private static final int DIALOG_CONNECTING_PROGRESS = 1;
	private static final int DIALOG_NETWORK_IS_DISABLED = 2;
	private static final int DIALOG_NO_RESULT = 3;

	@Override
	public void onCreate(Bundle savedInstanceState){
		// Only calls super; all setup runs in init from onResume, which the platform calls after
		// onCreate.
		super.onCreate(savedInstanceState);
	}

	/**
	 * Called on every onResume, so the content view, button visibility and list are rebuilt each
	 * time the screen returns to the front, for example after MenuActivity closes.
	 */
	private void init(){
		setContentView(R.layout.publish_list);

		// Read before setLayout because the edit button's visibility depends on it.
		mIsNetworkEnabled = Util.isConnectivityEnabled(getApplicationContext());
		// The list is fetched anew, so a resume shows the current network state and map statuses.
		mList = null;

		setLayout();
		setList();
	}

	private void setLayout(){

		ImageButton btnBack = (ImageButton)findViewById(R.id.publishListBtnBack);
		btnBack.setOnClickListener(this);

		//ネットワーク接続時のみ編集ボタンを表示する
		ImageButton btnEdit = (ImageButton)findViewById(R.id.publishListBtnEdit);
		btnEdit.setOnClickListener(this);
		// INVISIBLE rather than GONE, so the hidden button still takes its space in the header.
		btnEdit.setVisibility(mIsNetworkEnabled ? View.VISIBLE: View.INVISIBLE);

		ListView listView = (ListView)findViewById(R.id.publishListView);
		listView.setOnItemClickListener(this);
	}

	private void setList() {
		// The progress dialog is not cancelable; it stays until setPublishListAdapter removes it
		// on the UI thread.
		setProgressBarVisibility(true);
		setProgressBarIndeterminate(true);
		showDialog(DIALOG_CONNECTING_PROGRESS);

		// 通信処理を別スレッドで実行
		final Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				//空の場合は最初の呼び出し
				if(mList == null){
					if(mIsNetworkEnabled){
						//インターネット接続ONの場合は接続
						mList = getHttpList();

						//マガジンリスト取得失敗時にはローカルのデータを使用する
						if(mList == null) {
							mList = getLocalList();
							//ローカルを参照しているのでオフライン扱いにする
							mIsNetworkEnabled = false;
						}
					}else{
						//オフライン時はローカル
						mList = getLocalList();
					}
				}else{
					//取得済みの場合はONにする
					mIsNetworkEnabled = true;
				}

				// Copied into a final local because the anonymous Runnable can only capture final
				// locals.
				final List<RegistPublishItem> resultList = mList;

				// Views may only be changed on the main thread, so filling the adapter is posted
				// there.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setPublishListAdapter(resultList);
					}
				});

			}
		});
		// スレッド開始
		thread.start();
	}

	//adapterをセット
	private void setPublishListAdapter(List<RegistPublishItem> list) {
		// ProgressDialog Close
		removeDialog(DIALOG_CONNECTING_PROGRESS);

		//取得できなかったときアダプタ生成しない
		if (list == null || list.size() == 0) {
			// AlertDialog Show
			showDialog(DIALOG_NO_RESULT);
			// Leaves the ListView without an adapter; the no-result dialog cannot be cancelled and
			// its button finishes the activity.
			return;
		}
		PublishListAdapter adapter = new PublishListAdapter(getApplicationContext(), list);
		ListView listView = (ListView) findViewById(R.id.publishListView);
		listView.setAdapter(adapter);

		// Reached only with a non-empty list, so an empty offline load shows the no-result dialog
		// instead of this notice.
		if(!mIsNetworkEnabled){
			// AlertDialog Show
			showDialog(DIALOG_NETWORK_IS_DISABLED);
		}
	}

	/**
	 * Returns null when the stored XML string is null or empty, which setPublishListAdapter treats
	 * as no result. Items parsed here do not go through getMapStatus.
	 */
	private List<RegistPublishItem> getLocalList(){
		//XMLファイルより文字列を取得
		String strXml = FileUtil.getMagazineListXml(getApplicationContext());

		if(TextUtils.isEmpty(strXml)){
			return null;
		}else{
			//XMLをパースする
			MagazineListParser parserInstance = new MagazineListParser(getApplicationContext());
			return parserInstance.parse(strXml);
		}
	}

	/**
	 * setList replaces the result with local data only when this returns null; an empty list is
	 * returned as is and ends in the no-result dialog.
	 */
	private List<RegistPublishItem> getHttpList(){
		MagazineListParser parserInstance = new MagazineListParser(getApplicationContext());
		List<RegistPublishItem> list = new ArrayList<RegistPublishItem>();
		list = parserInstance.parse();

		if(list !=null && (list.size() > 0)){
			//mapstatusをセット
			for(int i = 0; i < list.size(); i++){
				RegistPublishItem item = list.get(i);
				//設定内容を更新
				int status = getMapStatus(item);
				item.setMapStatus(status);
			}
			return list;
		}else{
			return list;
		}
	}

	/**
	 * Checks in a fixed order: the end date first, then whether map download is allowed, then the
	 * database record, the version and the extracted folder. Example: a database version of "1.0"
	 * against a list version of "1.1" gives 3; "1.10" against "1.1" parse to the same double and
	 * go on to the download checks.
	 */
	private int getMapStatus(RegistPublishItem listItem){
		String publishId = listItem.getPublishId();
		long limitTime =  Util.convertStringToLimitUnixTime(listItem.getEdate());
		long currentTime =  System.currentTimeMillis();

		// Only a starting value; every branch below overwrites it, so this method never returns 0.
		int mapStatus = 0;
		if(currentTime > limitTime){
			//現在時刻が公開終了日(有効日)を過ぎているとき
			mapStatus = 1;
		}else if(!listItem.isDownloadMapEnabled()){
			//MAPのダウンロードが許可されていないとき
			mapStatus = 4;
		}else{
			DatabaseHelper dbHelper = new DatabaseHelper(getApplicationContext());

			RegistPublishItem dbListItem = dbHelper.getPublishItem(publishId);
			if(dbListItem == null){
				//DBにそもそも登録されていないとき
				mapStatus = 2;
			}else{
				double dbVersion = Double.parseDouble(dbListItem.getVersion());
				double listVersion = Double.parseDouble(listItem.getVersion());

				if(dbVersion == listVersion){
					//DBとリストのバージョンが同じ
					if(listItem.getDownloaded()){
						// A path named by the publish id in the app's external files directory
						// counts as extracted; only its existence is checked.
						File file = new File(getExternalFilesDir(null),publishId);
						if(file.exists()){
							//zipがダウンロードされかつ解凍済みの場合
							mapStatus = 4;
						}else{
							//zipがダウンロードされているが未解凍の場合
							mapStatus = 2;
						}
					}else{
						//zipがダウンロードされていない場合
						mapStatus = 2;
					}
				}else{
					//DBとリストのバージョンが違う
					mapStatus = 3;
				}
			}
		}
		return mapStatus;
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();

		// Goes back to TopActivity with CLEAR_TOP; unlike the hardware Back handling in onKeyDown,
		// this path does not call finish itself.
		if(viewId == R.id.publishListBtnBack){
			Intent intent = new Intent(this.getApplicationContext(), TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}else if(viewId == R.id.publishListBtnEdit){
			// The edit screen replaces this one, since finish drops this activity from the back
			// stack.
			Intent intent = new Intent(getApplicationContext(), PublishEditListActivity.class);
			startActivity(intent);
			finish();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		RegistPublishItem item = (RegistPublishItem)parent.getItemAtPosition(position);
		String publishId = item.getPublishId();
		item.setPublishId(publishId);

		// Connectivity is checked again at tap time instead of reading mIsNetworkEnabled; when
		// offline, or for status 0, which getMapStatus does not return, the menu opens directly.
		if (!Util.isConnectivityEnabled(getApplicationContext())
				|| item.getMapStatus() == 0) {
			//ネットワークオフライン用エントリ
			startMenu(publishId, item);
		} else {
			startNextActivity(item);
		}
	}

	//ステータスに応じて次に適切なActivityを立ち上げる
	private void startNextActivity(final RegistPublishItem item){
		// Status 4 opens the menu only when map download is enabled, 3 asks about the new version,
		// 2 opens the download screen and 1 shows the end-date notice. Any other value does
		// nothing.
		int mapStatus = item.getMapStatus();
		final String publishId = item.getPublishId();

		if(mapStatus == 4){
			//ローカルにMAPDBがある場合はメニューへ
			if(item.isDownloadMapEnabled()){
				startMenu(publishId, item);
			}
		}else if(mapStatus == 3){
			//新しい版のDBがあることを伝える
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.publish_list_dialog_message_version_up);
			builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int witch) {
					Intent intent = new Intent(getApplicationContext(), MapDownloadWebActivity.class);
					//文字列のみを渡すときはintentにそのまま渡せる
					//そのほかのときはオブジェクトにして渡す or バンドルする
					intent.putExtra("PublishId",publishId);
					// The version-up path sets isDetail; the plain status 2 path below does not.
					intent.putExtra("isDetail", true);
					startActivity(intent);
				}
			});
			// Choosing No keeps the old version: with the zip downloaded the menu opens, otherwise
			// the download screen opens anyway.
			builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int witch) {
					//ダウンロードが終わっている場合は無視してコンテンツにアクセスさせる
					//指定場所にデータベースがあることは想定して
					if(item.getDownloaded()){
						//MAPを連動しない
						startMenu(publishId, item);
					}else{
						//zip未ダウンロードかつ未展開時の場合連動させる
						Intent intent = new Intent(getApplicationContext(), MapDownloadWebActivity.class);
						//文字列のみを渡すときはintentにそのまま渡せる。
						//そのほかのときはオブジェクトにして渡す or バンドルする
						intent.putExtra("PublishId",publishId);
						intent.putExtra("isDetail", true);
						startActivity(intent);
					}
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}else if(mapStatus == 2){
			//未DB化のみの場合Activityへ遷移
			Intent intent = new Intent(getApplicationContext(), MapDownloadWebActivity.class);
			//文字列のみを渡すときはintentにそのまま渡せる。
			//そのほかのときはオブジェクトにして渡す or バンドルする
			intent.putExtra("PublishId",publishId);
			startActivity(intent);
		}else if(mapStatus == 1){
			//期間経過
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The type name and publish name fill the placeholders of the end-date message.
			builder.setMessage(getString(
					R.string.publish_list_dialog_message_expiration,
					item.getPublishTypeName(),
					item.getPublishName()));
			builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int witch) {
					dialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	//MenuActivityを起動する
	private void startMenu(String publishId, RegistPublishItem item){
		Intent intent = new Intent(getApplicationContext(), MenuActivity.class);
		intent.putExtra("PublishId",publishId);
		intent.putExtra("frontCoverImageName", item.getPublishImageFilename());

		// When MenuActivity returns, onResume runs init and the list is loaded again.
		startActivityForResult(intent, SHOW_MAP_FORM);
	}

	//ダイアログ生成
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		// showDialog calls this once per id and keeps the dialog until removeDialog. Because
		// setPublishListAdapter removes the progress dialog, that dialog is built fresh on each
		// load.
		Dialog dialog;
		AlertDialog.Builder builder;

		switch(id) {
		case DIALOG_CONNECTING_PROGRESS:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getString(R.string.dialog_message_connecting));
			progressDialog.setCancelable(false);
			dialog = progressDialog;
			break;
		case DIALOG_NETWORK_IS_DISABLED:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.publish_list_dialog_message_conectivity_disabled);
			builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			dialog = builder.create();
			break;
		case DIALOG_NO_RESULT:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.publish_list_dialog_message_no_guidebooks);
			builder.setPositiveButton(R.string.publish_list_dialog_button_back_to_top , new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//Topに戻す
					finish();
				}
			});
			// Back cannot close this dialog; its only button finishes the activity.
			builder.setCancelable(false);
			dialog = builder.create();
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// ハードウェアボタンのBackキーが押された時
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Hardware Back goes to TopActivity with CLEAR_TOP and finishes this screen; returning
			// true consumes the key so the default Back handling does not run as well.
			Intent intent = new Intent(getApplicationContext(), TopActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rebuilding here means the list and the network flag are refreshed every time the screen
		// becomes visible.
		init();
	}

}
