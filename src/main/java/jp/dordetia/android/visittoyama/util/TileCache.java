/*
 * Stores tile Bitmaps keyed by their URL in a CacheMap, built with 50 as its second argument when
 * Util.isOverHoneyComb() is true and 16 otherwise. Every read and write takes the same lock, so
 * TileLoader's background thread can add tiles while TileProvider checks for and reads them.
 */
package jp.dordetia.android.visittoyama.util;

import android.graphics.Bitmap;

public class TileCache {

    /**
     * Static, so all TileCache instances serialise on this one lock.
     */
    private static final Object LOCK = new Object();

    private static final int CACHE_NUMBER_UNDER_HONEYCOMB = 16;
    private static final int CACHE_NUMBER_OVER_HONEYCOMB = 50;

    private CacheMap<String, Bitmap> mBitmapCache;

    /**
     * タイルのキャッシュを管理するクラス
     * Androidの OSの種類によってタイルキャッシュの保持数をわける
     */
    public TileCache() {
        /**HC以上（Android 3.0以上）の場合*/
        if (Util.isOverHoneyComb()) {
            mBitmapCache = new CacheMap<String, Bitmap>(3, CACHE_NUMBER_OVER_HONEYCOMB);
        } else {
            mBitmapCache = new CacheMap<String, Bitmap>(3, CACHE_NUMBER_UNDER_HONEYCOMB);
        }
    }

    /**
     * タイルをキャッシュに保持
     */
    public void add(String url, Bitmap source) {
        synchronized (LOCK) {
            // 同じキーのものを一旦削除してから追加
            mBitmapCache.remove(url);
            mBitmapCache.put(url, source);
        }
    }

    /**
     * 同じキーのタイルをキャッシュに保持しているかどうか
     */
    public boolean hasTile(String url) {
        synchronized (LOCK) {
            return mBitmapCache.containsKey(url);
        }
    }

    /**
     * キャッシュしているタイルをすべて削除
     */
    public void clean() {
        synchronized (LOCK) {
            mBitmapCache.clear();
        }
    }

    /**
     * キーをもとにキャッシュに保持している画像を取得
     */
    public Bitmap getTileBitmap(final String url) {
        synchronized (LOCK) {
           return mBitmapCache.get(url);
        }
    }
}
