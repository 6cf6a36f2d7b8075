/*
 * Deletes a magazine in the background. It removes its database records through DatabaseHelper,
 * its XML through DeleteMagazineParser, and its extracted files in external and internal storage,
 * then finishes with its downloaded zip. The listener passed to the constructor receives the
 * start, then the success flag together with the caller-supplied magazine name, so the UI can name
 * what was removed.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

import jp.dordetia.android.visittoyama.parser.DeleteMagazineParser;
import jp.dordetia.android.visittoyama.sqlite.DatabaseHelper;
import jp.dordetia.android.visittoyama.util.FileUtil;

/**
 * 非同期で削除処理を行う.
 */
public class DeleteMagazineTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * イベントリスナークラス
	 */
	public interface TaskListener {

		/**
		 * 処理開始
		 */
		public abstract void onStart();

		/**
		 * 処理終了
		 * @param isSuccess 成否
		 * @param publishName マガジンの名前
		 */
		public abstract void onFinish(boolean isSuccess, String publishName);
	}

	private Context mContext;

	private String mPublishId;

	private String mPublishName;

	private TaskListener mListener;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 * @param publishId マガジンID
	 * @param publishName マガジン名
	 * @param listener イベントリスナー
	 */
	public DeleteMagazineTask(final Context context, final String publishId,
			final String publishName, final TaskListener listener) {

		mContext = context;
		mPublishId = publishId;
		mPublishName = publishName;
		mListener = listener;
	}

	@Override
	protected void onPreExecute() {
		mListener.onStart();
	}

	@Override
	protected Boolean doInBackground(final Void ... params) {

		// DBを削除
		DatabaseHelper helper = new DatabaseHelper(mContext);
		helper.deleteMagazine(mPublishId);

		// XMLを削除
		DeleteMagazineParser parser = new DeleteMagazineParser(mContext);
		parser.parse(mPublishId);

		// 画像その他を削除
		// /sdcard/Android/data/.../files/
		File externalDir = new File(mContext.getExternalFilesDir(null), mPublishId);
		// Extracted content lives in a directory named after the ID in each storage, and a missing
		// one is skipped.
		if (externalDir.exists()) {
			FileUtil.deleteAll(externalDir);
		}

		// /data/.../files/
		File internalDir = new File(mContext.getFilesDir(), mPublishId);
		if (internalDir.exists()) {
			FileUtil.deleteAll(internalDir);
		}

		// zipファイルを削除
		try {
			File downloadDir = mContext.getExternalFilesDir(null);
			String[] fileNames = downloadDir.list();
			// The ID is compared with the file name minus its four-character ".zip" suffix, so ID
			// "7" matches "7.zip" but not "17.zip".
			for (int i = 0; i < fileNames.length; i++) {
				if (fileNames[i].toLowerCase(Locale.JAPAN).endsWith(".zip")
						&& fileNames[i].substring(0, fileNames[i].length() - 4).equals(mPublishId)) {
					FileUtil.deleteAll(new File(mContext.getExternalFilesDir(null), fileNames[i]));
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// External storage that can't be listed leaves the zip in place, which reaches
			// onFinish as a failure.
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mListener.onFinish(result, mPublishName);
	}
}
