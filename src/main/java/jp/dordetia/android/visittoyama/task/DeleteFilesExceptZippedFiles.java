/*
 * Clears extracted magazine content on a background thread while keeping zip archives. Non-zip
 * subdirectories of internal and external app storage are deleted, except internal ones whose name
 * contains "auth". setListener must be called before execute, since onPreExecute and onPostExecute
 * report to the listener.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

import jp.dordetia.android.visittoyama.util.FileUtil;

/**
 * 非同期でファイルを削除するクラス。展開済みのzipファイルのみ削除しない。
 */
public class DeleteFilesExceptZippedFiles extends AsyncTask<Void, Void, Boolean> {

	public interface TaskListener {

		public abstract void onStart();

		public abstract void onFinish(boolean isSuccess);
	}

	private Context mContext;

	private TaskListener mListner;

	/**
	 * コンストラクタ.
	 * @param context コンテキスト
	 */
	public DeleteFilesExceptZippedFiles(final Context context) {

		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		mListner.onStart();
	}

	@Override
	protected Boolean doInBackground(final Void ... params) {

		try {
			File workingDir = mContext.getFilesDir();
			String[] fileNames = workingDir.list();
			for (int i = 0; i < fileNames.length; i++) {

				File file = new File(workingDir, fileNames[i]);

				// The suffix test uses the lower-cased name, so "A.ZIP" is kept as well as
				// "a.zip".
				if (file.getName().toLowerCase(Locale.JAPAN).endsWith(".zip")) {
					continue; //zipファイルの場合、削除しない
				}

				// Only directories are removed here and plain files stay. A directory such as
				// "auth_data" survives because indexOf finds "auth" at index 0.
				if (file.isDirectory() && file.getName().indexOf("auth") <= -1) {
					FileUtil.deleteAll(file);
				}

			}

			workingDir = mContext.getExternalFilesDir(null);
			fileNames = workingDir.list();
			for (int i = 0; i < fileNames.length; i++) {

				File file = new File(workingDir, fileNames[i]);

				if (file.getName().toLowerCase(Locale.JAPAN).endsWith(".zip")) {
					continue; //zipファイルの場合、削除しない
				}

				// Unlike the internal loop, no name is spared here: every non-zip directory is
				// deleted.
				if (file.isDirectory()) {
					FileUtil.deleteAll(file);
				}

			}
		} catch (Exception e) {
			// Any exception, such as a directory that cannot be listed, stops the sweep part way
			// and reports false.
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mListner.onFinish(result);
	}

	public void setListener(final TaskListener listener) {
		mListner = listener;
	}
}
