/*
 * Deletes downloaded zip archives from external app storage in the background, either all of them
 * or only the one belonging to a given magazine ID. Extracted directories and other files are left
 * untouched. setListener must be called before execute, since start and completion are reported
 * through the listener.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;

/**
 * 展開済みのzipファイルを削除するタスククラス。
 */
public class DeleteZippedFileTask extends AsyncTask<Void, Void, Boolean> {

	public interface TaskListener {

		public abstract void onStart();

		public abstract void onFinish(boolean isSuccess);
	}

	private Context mContext;

	private TaskListener mListener;

	private String mPublishId;

	/**
	 * マガジンIDを指定すると、そのマガジンのzipファイルが削除。マガジンIDは省略可能。省略した場合、ダウンロード済みzipファイルすべてが削除される。
	 * @param context コンテキスト
	 */
	public DeleteZippedFileTask(final Context context) {

		// With this constructor the ID stays null, which selects the delete-all branch.
		mContext = context;
	}

	/**
	 * マガジンIDを指定すると、そのマガジンのzipファイルが削除。マガジンIDは省略可能。省略した場合、ダウンロード済みzipファイルすべてが削除される。
	 * @param context コンテキスト
	 */
	public DeleteZippedFileTask(final Context context, final String publishId) {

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
			File workingDir = mContext.getExternalFilesDir(null);
			final String[] filenames = workingDir.list();

			// An empty or null ID means every zip in external storage is deleted; otherwise only
			// the zip named "<ID>.zip" is deleted.
			if (TextUtils.isEmpty(mPublishId)) {

				for (int i = 0; i < filenames.length; i++) {

					if (!filenames[i].toLowerCase(Locale.JAPAN).endsWith(".zip")) {
						continue; //zipファイル以外スキップ
					}

					File file = new File(workingDir, filenames[i]);
					file.delete();
				}
			} else {
				//publishIdが指定されている場合、当該マガジンのzipだけを削除する
				for (int i = 0; i < filenames.length; i++) {

					// For ID "5", "5.zip" passes both tests, "5.txt" fails the suffix test and
					// "15.zip" fails the ID test.
					if (!filenames[i].toLowerCase(Locale.JAPAN).endsWith(".zip")
							|| !filenames[i].substring(0, filenames[i].length() - 4).equals(mPublishId)) {
						continue; //zipファイル以外スキップ
					}

					File file = new File(workingDir, filenames[i]);
					file.delete();
					// Only one file can carry this name, so the loop stops after deleting it.
					break; //ループを抜ける
				}
			}
		} catch (Exception e) {
			// A directory that cannot be listed, or any other exception, ends the task with false.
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
