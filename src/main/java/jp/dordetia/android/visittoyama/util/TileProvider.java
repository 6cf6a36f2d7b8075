/*
 * Returns a cached tile Bitmap, or on a miss queues the path on its TileLoader and returns null,
 * so callers must ask again after loading finishes.
 */
package jp.dordetia.android.visittoyama.util;

import android.content.Context;
import android.graphics.Bitmap;

public class TileProvider {
    private TileCache mTileCache;
    private TileLoader mTileLoader;

    public TileProvider(Context context) {
        mTileCache = new TileCache();
        mTileLoader = new TileLoader(new RequestQueue(0), mTileCache);
    }

    public Bitmap getTileBitmap(final String url) {
        Bitmap tile = null;
        if (mTileCache.hasTile(url)){
            tile = mTileCache.getTileBitmap(url);
        } else {
            mTileLoader.queueTileRequest(url);
        }
        return tile;
    }

    /**
     * Clears cached tiles only; the loader thread keeps running.
     */
    public void cacheRelease() {
        mTileCache.clean();
    }

}
