/*
 * Callback contract reporting either downloaded bitmaps or a failure identified by an int id.
 */
package jp.dordetia.android.visittoyama.listener;

import android.graphics.Bitmap;

public interface DownloadImageTaskCallback {
	void onSuccessDownloadImage(Bitmap[] mBitmap);
	void onFailedDownloadImage(int mId);
}
