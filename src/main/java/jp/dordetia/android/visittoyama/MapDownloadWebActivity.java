/*
 * Lets the user browse publish maps in a WebView and download one to the device. When a loaded URL
 * starts with the detail page address, the WebViewClient reads its pcode into mPublishId and shows
 * the download button. Confirming the download starts a chain in which each task's listener
 * launches the next step: download info, zip download, zip inspection, extraction, then zip
 * removal and database registration. Each listener owns its own progress dialog, and every step
 * reads the shared mPublishId; mMapDownloadInfoVo, saved after the info step, is the value
 * registered at the end. On failure, files for the id are deleted and a dialog returns the user to
 * TopActivity, or, when storage is short, closes this screen.
 */
package jp.dordetia.android.visittoyama;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import java.io.File;

import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.task.DeleteFilesTask;
import jp.dordetia.android.visittoyama.task.DeleteZippedFileTask;
import jp.dordetia.android.visittoyama.task.DownloadZippedFileTask;
import jp.dordetia.android.visittoyama.task.GetFilesInformationForZipTask;
import jp.dordetia.android.visittoyama.task.MapDownloadInfoTask;
import jp.dordetia.android.visittoyama.task.UnzipMapDataTask;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.UrlGenerator;
import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;
import jp.dordetia.android.visittoyama.vo.ZipFileInformationVo;

/**
 * PublishMapをダウンロードするActivityです.
 */
public class MapDownloadWebActivity extends BaseActivity implements
		View.OnClickListener {
	/** PublishMap取得ID. */
	private String mPublishId;

	/** PublishMapDownload用WebViewLayout. */
	private LinearLayout mLayoutButtons;
	/** PublishMapDownload用WebView. */
	private WebView mWebView;

	/** ダウンロードタスク. */
	private DownloadZippedFileTask mDownloadTask;
	/** DownLoadInfoVO. */
	private MapDownloadInfoVo mMapDownloadInfoVo;

	/** PUblishMap取得タスクリスナー. */
	private MapDownloadInfoTask.TaskListener mMapDownloadInfoTaskListener = new MapDownloadInfoTask.TaskListener() {

		// Created in onStart and dismissed in onFinish, so onFinish depends on onStart having run
		// first.
		private ProgressDialog mmProgressDialog;

		/**
		 * PUblishMap取得開始時の処理です.
		 */
		@Override
		public void onStart() {
			mmProgressDialog = new ProgressDialog(MapDownloadWebActivity.this);
			mmProgressDialog.setCancelable(false);
			mmProgressDialog.show();
		}

		/**
		 * PUblishMap取得終了時の処理です.
		 */
		@Override
		public void onFinish(MapDownloadInfoVo mapDownloadInfoVo) {
			// A null result means the info request failed; the download has not started yet, so
			// there is no zip to delete here.
			if (mapDownloadInfoVo == null) {
				mmProgressDialog.dismiss();
				showDownloadFailedDialog();
			} else {
				// Kept for registerPublishMapInfo, which stores this value once extraction and zip
				// removal are done.
				mMapDownloadInfoVo = mapDownloadInfoVo;
				mmProgressDialog.dismiss();
				// Held in a field rather than a local so the cancel button of the download dialog
				// can reach it. mPublishId is also what onFinish and onCancelled use to locate the
				// zip.
				mDownloadTask = new DownloadZippedFileTask(
						getApplicationContext(), mapDownloadInfoVo.getUrl(),
						mPublishId);
				mDownloadTask.setListener(mDownloadTaskListener);
				mDownloadTask.execute();
			}
		}

	};

	/** ダウンロード処理リスナー. */
	private DownloadZippedFileTask.TaskListener mDownloadTaskListener = new DownloadZippedFileTask.TaskListener() {

		private ProgressDialog mmProgressDialog;

		@Override
		public void onStart() {
			mmProgressDialog = new ProgressDialog(MapDownloadWebActivity.this);
			mmProgressDialog
					.setTitle(R.string.map_download_web_dialog_message_downloaing);
			// No real maximum is known at this point; onProgress overwrites both max and progress
			// on every callback.
			mmProgressDialog.setMax(0);
			mmProgressDialog.setProgress(0);
			mmProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mmProgressDialog.setCancelable(false);
			// The positive-button slot carries the cancel action; because the dialog itself is not
			// cancelable, this button is the only way to stop the download.
			mmProgressDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					getString(R.string.dialog_button_cancel),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Requests the task to stop and interrupts it if it is running;
							// deleting the partial zip is left to onCancelled.
							mDownloadTask.cancel(true);
						}
					});
			mmProgressDialog.show();
		}

		@Override
		public void onProgress(int progress, int max) {
			mmProgressDialog.setMax(max);
			mmProgressDialog.setProgress(progress);
		}

		@Override
		public void onFinish(boolean isSuccess) {
			// The zip is expected at the unzip directory plus "/" plus mPublishId plus ".zip",
			// e.g. D/P7.zip for unzip directory D and id P7.
			String zipPath = FileUtil
					.getUnzipDirectoryPath(getApplicationContext())
					+ "/"
					+ mPublishId + ".zip";
			if (isSuccess) {
				mmProgressDialog.dismiss();
				// The zip is inspected before extraction; the result code picks the branch taken
				// in mGetFilesInformationListener.
				GetFilesInformationForZipTask filesInfoTask = new GetFilesInformationForZipTask(zipPath);
				filesInfoTask.setListener(mGetFilesInformationListener);
				filesInfoTask.execute();
			} else {
				// A failed download may leave a partial zip behind, so it is deleted before the
				// dialog appears.
				FileUtil.deleteAll(zipPath);
				mmProgressDialog.dismiss();
				AlertDialog.Builder builder = new AlertDialog.Builder(
						MapDownloadWebActivity.this);
				builder.setMessage(R.string.map_download_web_dialog_message_download_failed);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.dialog_button_ok,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// CLEAR_TOP removes any activities above an existing TopActivity
								// in the task, and finish() also closes this screen.
								Intent intent = new Intent(
										getApplicationContext(),
										TopActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						});
				builder.create().show();
			}

		}

		// Same cleanup as a failed download, but the user is sent to showDownloadFailedDialog,
		// whose OK button starts TopActivity without calling finish().
		@Override
		public void onCancelled() {
			String zipPath = FileUtil
					.getUnzipDirectoryPath(getApplicationContext())
					+ "/"
					+ mPublishId + ".zip";
			FileUtil.deleteAll(zipPath);
			mmProgressDialog.dismiss();
			showDownloadFailedDialog();
		}

	};

	/**
	 * Receives the inspection result and either starts extraction or cleans up and reports; result
	 * codes other than the three checked only dismiss the dialog.
	 */
	private GetFilesInformationForZipTask.TaskListener mGetFilesInformationListener = new GetFilesInformationForZipTask.TaskListener() {

		/** プログレスダイアログ. */
		private ProgressDialog mmProgressDialog;

		/**
		 * zipファイル情報の取得を開始します.
		 */
		@Override
		public void onStart() {
			mmProgressDialog = new ProgressDialog(MapDownloadWebActivity.this);
			mmProgressDialog.setCancelable(false);
			mmProgressDialog.show();
		}

		/**
		 * zipファイル情報の取得結果に応じて解凍処理を開始します.
		 */
		@Override
		public void onFinish(int result, ZipFileInformationVo zipFileInformationVo) {
			mmProgressDialog.dismiss();
			// isFinishing() keeps extraction from starting once the activity is already closing.
			if (result == GetFilesInformationForZipTask.RESULT_SUCCESS && !isFinishing()) {
				String workingDirectory = FileUtil.getWorkingDirectoryPath(
						getApplicationContext(), mPublishId);
				String zipPath = FileUtil
						.getUnzipDirectoryPath(getApplicationContext())
						+ File.separator + mPublishId + ".zip";
				// The working directory for this id goes to the constructor, while the zip path
				// and the unzip directory travel as execute arguments.
				UnzipMapDataTask task = new UnzipMapDataTask(zipFileInformationVo,
						workingDirectory, getApplicationContext(), mPublishId);
				task.setListener(mUnzipListener);
				task.execute(zipPath,
						FileUtil.getUnzipDirectoryPath(getApplicationContext()));
			} else if (result == GetFilesInformationForZipTask.RESULT_ZIP_DOSE_NOT_EXIST) {
				// Both failure branches first remove leftovers for this id from the external and
				// internal storage paths.
				deleteOldItems(mPublishId);
				showProcessFailedDialog();
			} else if (result == GetFilesInformationForZipTask.RESULT_STORAGE_IS_SHORTAGE_OF_CAPACITY) {
				deleteOldItems(mPublishId);
				showShortageCapacityDialog(zipFileInformationVo.getTotalSize());
			}

		}

	};

	/** 解凍処理リスナー. */
	private UnzipMapDataTask.TaskListener mUnzipListener = new UnzipMapDataTask.TaskListener() {

		/** プログレスダイアログ. */
		private ProgressDialog mmProgressDialog;

		/**
		 * 解凍処理を開始します.
		 */
		@Override
		public void onStart(int max) {
			mmProgressDialog = new ProgressDialog(MapDownloadWebActivity.this);
			mmProgressDialog
					.setMessage(getString(R.string.map_download_web_dialog_message_extracting));
			mmProgressDialog.setIndeterminate(false);
			mmProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The maximum is supplied by the task at start, so the values passed to onProgress are
			// in the task's own units.
			mmProgressDialog.setMax(max);
			mmProgressDialog.setCancelable(false);
			mmProgressDialog.setCanceledOnTouchOutside(false);
			mmProgressDialog.show();
		}

		/**
		 * 解凍処理中の処理を開始します.
		 */
		@Override
		public void onProgress(int progress) {
			mmProgressDialog.setProgress(progress);
		}

		/**
		 * 解凍処理終了処理の処理を開始します.
		 */
		@Override
		public void onFinish(boolean isSuccess) {
			mmProgressDialog.dismiss();
			// On success only the zip is removed and registration follows; on failure
			// DeleteFilesTask runs for this id before the process-failed dialog.
			if (isSuccess) {
				// 解凍成功
				DeleteZippedFileTask task = new DeleteZippedFileTask(
						getApplicationContext(), mPublishId);
				task.setListener(mDeleteZippedFileListener);
				task.execute();
			} else {
				// 解凍失敗
				DeleteFilesTask task = new DeleteFilesTask(
						getApplicationContext(), mPublishId);
				task.setListener(mDeleteFilesListener);
				task.execute();
			}
		}// /onFinish

	};// /mUnzipListener

	/** zipファイル削除タスクリスナー. */
	private DeleteZippedFileTask.TaskListener mDeleteZippedFileListener = new DeleteZippedFileTask.TaskListener() {

		/** プログレスダイアログ. */
		private ProgressDialog mmProgressDialog;

		@Override
		public void onStart() {
			mmProgressDialog = new ProgressDialog(MapDownloadWebActivity.this);
			mmProgressDialog.setCancelable(false);
			mmProgressDialog.show();
		}

		// isSuccess is not read, so the map is registered and completion is reported whether or
		// not the zip was removed.
		@Override
		public void onFinish(boolean isSuccess) {

			// レジスト実施
			registerPublishMapInfo();

			// Registration runs before the dismissal, so the dialog stays visible while the
			// database is written.
			mmProgressDialog.dismiss();
			showProcessCompleteDialog();
		}// /onFinish

	};

	/**
	 * Handles cleanup after a failed extraction; whatever the cleanup result, the process-failed
	 * dialog follows.
	 */
	private DeleteFilesTask.TaskListener mDeleteFilesListener = new DeleteFilesTask.TaskListener() {

		private ProgressDialog mmProgressDialog;

		@Override
		public void onStart() {
			mmProgressDialog = new ProgressDialog(MapDownloadWebActivity.this);
			mmProgressDialog
					.setMessage(getString(R.string.map_download_web_dialog_message_deleting_files));
			mmProgressDialog.setCancelable(false);
			mmProgressDialog.show();
		}

		@Override
		public void onFinish(boolean isSuccess) {
			mmProgressDialog.dismiss();
			showProcessFailedDialog();
		}
	};

	/**
	 * アクティビティ起動時の処理を定義します.
	 * @param savedInstanceState savedInstanceState
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this one enables the title-bar
		// spinner that the WebViewClient toggles.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.map_download_web);

		mLayoutButtons = (LinearLayout) findViewById(R.id.mapDownloadWebLayoutButtons);
		((ImageButton) findViewById(R.id.mapDownloadWebBtnClose))
				.setOnClickListener(this);
		((Button) findViewById(R.id.mapDownloadWebBtnDownload))
				.setOnClickListener(this);
		((Button) findViewById(R.id.mapDownloadWebBtnCancel))
				.setOnClickListener(this);

		mWebView = (WebView) findViewById(R.id.mapDownloadWebView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setUserAgentString(UrlGenerator.getUserAgent());
		mWebView.setVerticalScrollbarOverlay(true);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Without this client, neither the external-link handling nor the detail-page check in
		// onPageFinished would run.
		mWebView.setWebViewClient(new WebViewClientOverride());

		// With a PublishId extra, the detail page is requested by GET with the id as pcode;
		// otherwise the search page is POSTed with the auth code and locale as the form body. In
		// both cases mPublishId is set only later, when onPageFinished sees a detail URL.
		if (getIntent().hasExtra("PublishId")) {
			//　IntentにPublishIdが含まれる場合は詳細画面を表示する
			String commonParam = "Code="
					+ FileUtil.getAuthCode(getApplicationContext())
					+ "&pcode=" + getIntent().getStringExtra("PublishId")
					+ "&locale=" + String.valueOf(getLocaleInt());
			mWebView.loadUrl(UrlGenerator.getPublishSearchDetail() + "?"
					+ commonParam);
		} else {
			//　PublishIdが無い場合は検索画面を表示する
			String params = "Code=" + FileUtil.getAuthCode(getApplicationContext())
					+ "&locale=" + String.valueOf(getLocaleInt());
			// getBytes() encodes the body with the platform default charset.
			mWebView.postUrl(UrlGenerator.getPublishSearch(),
					params.getBytes());
		}
	}

	/**
	 * Returns the value of the first pcode parameter in the query, or null if there is none. For
	 * "...?Code=a&pcode=P7&locale=1" the loop skips Code, matches pcode and returns "P7". Without
	 * a "?", indexOf returns -1, so the whole string is scanned.
	 */
	private String getPublishIdFromUrl(String urlString) {
		String publishId = null;
		String params = urlString.substring(urlString.indexOf("?") + 1);
		for (String keyValue : params.split("&")) {
			if (keyValue.split("=")[0].equals("pcode")) {
				publishId = keyValue.split("=")[1];
				break;
			}
		}
		return publishId;
	}

	/**
	 * Showing the row is not enough on its own; the download button's visibility is set separately
	 * as well.
	 */
	private void showDownloadLayout() {
		mLayoutButtons.setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.mapDownloadWebBtnDownload))
				.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the whole row, download button included, until the next detail page finishes loading.
	 */
	private void hideDownloadLayout() {
		mLayoutButtons.setVisibility(View.GONE);
	}

	/**
	 * ダウンロード失敗時のダイアログを表示します.
	 */
	private void showDownloadFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MapDownloadWebActivity.this);
		builder.setMessage(R.string.map_download_web_dialog_message_download_failed);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// OK starts TopActivity but leaves this activity running.
						Intent intent = new Intent(getApplicationContext(),
								TopActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				});
		builder.create().show();
	}

	/**
	 * 処理失敗時のダイアログを表示します.
	 */
	private void showProcessFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MapDownloadWebActivity.this);
		builder.setMessage(R.string.map_download_web_dialog_message_process_failed);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Unlike showDownloadFailedDialog, this one also finishes this activity
						// after starting TopActivity.
						Intent intent = new Intent(getApplicationContext(),
								TopActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
		builder.create().show();
	}	
	
	/**
	 * 容量不足ダイアログを表示します.
	 * @param extractedDataSize extractedDataSize
	 */
	private void showShortageCapacityDialog(long extractedDataSize) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false); 
		builder.setTitle(R.string.dialog_title_error);
		// Integer division truncates at each step: 5,500,000 becomes 5371 and then 5, and any size
		// under 1,048,576 shows as 0.
		builder.setMessage(
				getString(R.string.map_dialog_error_message_storage_is_shortage_capacity,
						String.valueOf(extractedDataSize / 1024 / 1024)));
		builder.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// Only closes this screen; there is no jump to TopActivity.
						finish();
					}
				});
		builder.create().show();		
	}

	/**
	 * 外部ブラウザ起動の確認ダイアログを表示します.
	 * @param url url
	 */
	private void showBrowserStartupConfirmDialog(final String url) {
		// Asks before leaving the app; the negative button only dismisses the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_message_network_confirm_for_browser);

		builder.setPositiveButton(R.string.dialog_button_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intentGuide = new Intent(Intent.ACTION_VIEW);
						// NEW_TASK opens the viewer in its own task; the URL comes from
						// shouldOverrideUrlLoading.
						intentGuide.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentGuide.setData(Uri.parse(url));
						startActivity(intentGuide);
					}
				});

		builder.setNegativeButton(R.string.dialog_button_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * クリック処理.
	 * @param v v
	 */
	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.mapDownloadWebBtnClose) {
			finish();
		} else if (id == R.id.mapDownloadWebBtnDownload) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					MapDownloadWebActivity.this);
			builder.setMessage(R.string.map_download_web_dialog_message_download_confirm);
			builder.setPositiveButton(R.string.dialog_button_yes,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A new info task is built on each confirmation, using the id captured
							// from the last detail page; its listener drives the rest of the
							// chain.
							new MapDownloadInfoTask(
									getApplicationContext(),
									mPublishId,
									getLocaleInt(),
									mMapDownloadInfoTaskListener)
									.execute();
						}
					});
			builder.setNegativeButton(R.string.dialog_button_no,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else if (id == R.id.mapDownloadWebBtnCancel) {
			// Cancel works as back navigation inside the WebView and closes the screen only when
			// there is no history left.
			if(mWebView.canGoBack()){
				mWebView.goBack();
				// The row is hidden because the previous page may not be a detail page;
				// onPageFinished shows it again if it is.
				hideDownloadLayout();
			}else{
				finish();
			}
		}
	}

	private void registerPublishMapInfo() {
		// Stores the info saved when the info task finished; it is called only from
		// mDeleteZippedFileListener, after extraction has succeeded.
		DatabaseHelper helper = new DatabaseHelper(getApplicationContext());
		helper.registPublishData(mMapDownloadInfoVo);
	}

	/**
	 * Deletes the zip and the folder named by the id under the external files directory, and the
	 * folder of the same name under the internal files directory, e.g. P7.zip, P7 and P7 for id
	 * P7.
	 */
	private void deleteOldItems(final String publishId) {
		FileUtil.deleteAll(getExternalFilesDir(null).getAbsolutePath() + "/"
				+ publishId + ".zip");
		FileUtil.deleteAll(getExternalFilesDir(null).getAbsolutePath() + "/"
				+ publishId);
		FileUtil.deleteAll(getFilesDir().getAbsolutePath() + "/" + publishId);
	}
	
	/**
	 * ダウンロード、解凍処理完了のダイアログを表示します.
	 */
	private void showProcessCompleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				MapDownloadWebActivity.this);
		builder.setMessage(R.string.map_download_web_dialog_message_complete);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.dialog_button_ok,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(getApplicationContext(),
								TopActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				});
		builder.create().show();
	}	
	
	/**
	 * APIホスト外のURLを外部ブラウザで開き、詳細画面表示時にダウンロードボタンを表示するWebViewClient.
	 */
	private class WebViewClientOverride extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean ret;
			// A URL outside the API host is not loaded here; returning true stops the WebView, and
			// the user is asked before the URL opens externally.
			if(!url.startsWith(UrlGenerator.getApiHost())){
				showBrowserStartupConfirmDialog(url);
				ret = true;
			}else{
				ret = super.shouldOverrideUrlLoading(view, url);
			}
			return ret;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Drives the spinner requested in onCreate.
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			setProgressBarIndeterminateVisibility(false);
			// This is a prefix match, so any URL that begins with the detail address, whatever its
			// query, updates mPublishId and reveals the download button.
			if (url.startsWith(UrlGenerator.getPublishSearchDetail())) {
				mPublishId = getPublishIdFromUrl(url);
				showDownloadLayout();
			}
		}
	}// /WebViewClientOverride	
	
}// /MapDownloadWebActivity
