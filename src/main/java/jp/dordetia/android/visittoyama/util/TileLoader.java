/*
 * A background thread that turns queued tile file paths into Bitmaps and puts them into a
 * TileCache. queueTileRequest adds a path and notifies the thread. run takes one path at a time,
 * decodes it, and waits on the thread's own monitor when the queue is empty. The thread starts
 * inside the constructor and stops only when interrupted.
 */
package jp.dordetia.android.visittoyama.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TileLoader extends Thread {

    private TileCache mTileCache;

    private RequestQueue mRequestQueue;

    public TileLoader(final RequestQueue requestQueue, final TileCache cache) {
        mRequestQueue = requestQueue;
        mTileCache = cache;
        // The fields are assigned before start(), so run sees both as soon as the thread begins.
        start();
    }

    // リクエストキューにたまったリクエストを処理する
    @Override
    public void run() {

        while(true) {
            String url = mRequestQueue.poll();
            if (url != null) {
                // loadFromFile returns null on any failure, and that null is added to the cache as
                // is.
                mTileCache.add(url, loadFromFile(url));
            }

            try {
                synchronized (this) {
                    // The size check and wait hold the same monitor as notify in queueTileRequest,
                    // so a request queued just after the check still wakes the thread.
                    if (mRequestQueue.getSize() == 0) {
                        wait();
                    }
                }
                // Pauses 50 ms between tiles. An interrupt here or during wait ends the loop.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }

    }

    // ファイルからタイル画像を読み込む
    public Bitmap loadFromFile(String url) {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = new FileInputStream(new File(url));
            bitmap = BitmapFactory.decodeStream(is);
        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    // リクエストキューイング
    public void queueTileRequest(String url) {
        mRequestQueue.queue(url);
        synchronized (this) {
            notify();
        }
    }
}
