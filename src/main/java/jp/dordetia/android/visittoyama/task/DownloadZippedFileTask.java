/*
 * Downloads a magazine's zip archive by HTTP GET into external app storage as "<ID>.zip", after
 * first deleting that magazine's extracted directories in both storages. Bytes are copied in
 * 5120-byte chunks, and progress goes to the listener after each chunk. Cancellation is checked
 * before starting and after every chunk. The result is true only if the transfer ends without an
 * I/O error and, when the server sent a length, the file size matches it. setListener must be
 * called before execute.
 */
package jp.dordetia.android.visittoyama.task;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.UrlGenerator;

public class DownloadZippedFileTask extends AsyncTask<Void, Integer, Boolean> {

	/**
	 * 接続時のタイムアウト時間
	 */
	private final int TIMEOUT_CONNECT = 10000;

	private TaskListener mListener;

	private Context mContext;

	private String mUrlStr;

	private String mPublishId;

	/**
	 * 公開ネームごとのzipファイルのダウンロードを行うタスク
	 * @param context
	 * @param urlStr ダウンロード元URL
	 * @param publishId マガジンID
	 */
	public DownloadZippedFileTask(final Context context, final String urlStr,
			final String publishId) {

		mContext = context;
		mUrlStr = urlStr;
		mPublishId = publishId;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
		if (isCancelled()) {
			return false;
		}

		// 元ファイルをダウンロード前にすべて削除しておく。

		// /sdcard/Android/data/.../files/
		File externalDir = new File(mContext.getExternalFilesDir(null), mPublishId);
		// Old content is removed before the request, so after a failed download the magazine has
		// no extracted files left in either storage.
		if (externalDir.exists()) {
			FileUtil.deleteAll(externalDir);
		}

		// /data/.../files/
		File internalDir = new File(mContext.getFilesDir(), mPublishId);
		if (internalDir.exists()) {
			FileUtil.deleteAll(internalDir);
		}

		int totalByte = 0;
		int currentByte = 0;
		int readByte = 0;
		HttpURLConnection urlConnection = null;
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream os = null;
		// The target name is the ID plus ".zip" in external storage, the same name the delete
		// tasks look for. FileOutputStream overwrites an existing file of that name.
		File file = new File(mContext.getExternalFilesDir(null), mPublishId + ".zip");

		try {
			URL url = new URL(mUrlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(TIMEOUT_CONNECT);
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("User-Agent", UrlGenerator.getUserAgent());
			is = urlConnection.getInputStream();
			bis = new BufferedInputStream(is, 5 * 1024);
			os = new FileOutputStream(file);
			// getContentLength returns -1 when the server sends no length; the size check below
			// then has nothing to compare.
			totalByte = urlConnection.getContentLength();
			final byte[] buff = new byte[5 * 1024];
			while ((readByte = bis.read(buff)) != -1) {
				os.write(buff, 0, readByte);
				currentByte += readByte;
				// The running total and the Content-Length are published together. If reads of a
				// 12000-byte file return 5120, 5120 and 1760 bytes, the listener sees 5120, 10240
				// and 12000 of 12000.
				publishProgress(currentByte, totalByte);
				if (isCancelled()) {
					// Returning from inside the try still runs the finally block, so the streams
					// and connection are closed on cancel.
					return false;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (null != os) {
				try {
					os.flush();
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != bis) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		}
		// A size that differs from a known Content-Length, from a truncated transfer, counts as a
		// failure, but the file is kept.
		if (totalByte != -1 && totalByte != file.length()) {
			return false;
		}

		return true;
	}

	@Override
	protected void onPreExecute() {

		mListener.onStart();
	}

	@Override
	protected void onPostExecute(final Boolean result) {

		mListener.onFinish(result);
	}

	@Override
	protected void onProgressUpdate(final Integer... values) {

		// values[0] is the bytes read so far and values[1] the expected total, which may be -1.
		mListener.onProgress(values[0], values[1]);
	}

	@Override
	protected void onCancelled() {
		// AsyncTask calls this instead of onPostExecute once the task is cancelled, so the
		// listener gets either onCancelled or onFinish, not both.
		mListener.onCancelled();
	}

	public void setListener(final TaskListener listener) {
		mListener = listener;
	}

	public interface TaskListener {

		public abstract void onStart();

		public abstract void onProgress(int currentSize, int totalSize);

		public abstract void onFinish(boolean isSuccess);

		public abstract void onCancelled();
	}
}
