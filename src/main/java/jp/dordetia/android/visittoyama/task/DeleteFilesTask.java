/*
 * Removes one magazine's downloaded data in the background: its ID-named directory in internal
 * storage, the same directory in external storage, and the zip named after the ID in external
 * storage. setListener must be called before execute, because the listener is told of the start
 * and of a success flag.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

import jp.dordetia.android.visittoyama.util.FileUtil;

/**
 * 非同期でファイルを削除するクラス。
 */
public class DeleteFilesTask extends AsyncTask<Void, Void, Boolean> {

	public interface TaskListener {

		public abstract void onStart();

		public abstract void onFinish(boolean isSuccess);
	}

	private Context mContext;

	private String mPublishId;

	private TaskListener mListener;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public DeleteFilesTask(final Context context, final String publishId) {

		mContext = context;
		mPublishId = publishId;
	}

	@Override
	protected void onPreExecute() {
		mListener.onStart();
	}

	@Override
	protected Boolean doInBackground(final Void ... params) {

		try {
			// /data/.../files/
			File publishDir = new File(mContext.getFilesDir(), mPublishId);
			// Each directory is removed only if it exists, so a magazine present in just one
			// storage is handled without error.
			if (publishDir.exists() && publishDir.isDirectory()) {
				FileUtil.deleteAll(publishDir);
			}

			// /sdcard/Android/data/.../files/
			publishDir = new File(mContext.getExternalFilesDir(null), mPublishId);
			if (publishDir.exists() && publishDir.isDirectory()) {
				FileUtil.deleteAll(publishDir);
			}

			File downloadDir = mContext.getExternalFilesDir(null);
			String[] fileNames = downloadDir.list();
			// The name is cut by four characters, the length of ".zip", before comparing, so
			// "12.zip" gives "12". The suffix may be upper case, but the ID part must match
			// exactly.
			for (int i = 0; i < fileNames.length; i++) {
				// Only the zip named "<magazine ID>.zip" is deleted.
				if (fileNames[i].toLowerCase(Locale.JAPAN).endsWith(".zip")
						&& fileNames[i].substring(0, fileNames[i].length() - 4).equals(mPublishId)) {

					FileUtil.deleteAll(new File(downloadDir, fileNames[i]));
					// Only one file can carry the name, so the search stops at the first hit.
					break;
				}
			}
		} catch (Exception e) {
			// A failure in any step skips the remaining steps and reports false.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mListener.onFinish(result);
	}

	public void setListener(final TaskListener listener) {
		mListener = listener;
	}
}
