/*
 * A FIFO of URL strings that ignores a URL already waiting, tagged with an id fixed at
 * construction; every access to the list goes through one lock.
 */
package jp.dordetia.android.visittoyama.util;

import java.util.LinkedList;
import java.util.Queue;

public class RequestQueue {

    /**
     * Static, so the lock is shared by every RequestQueue instance, not only this one.
     */
    private static final Object LOCK = new Object();

    private Queue<String> mQueue;

    private int id;

    /* package */ RequestQueue(final int id) {
        mQueue = new LinkedList<String>();
        this.id = id;
    }

    public void queue(String url) {
        synchronized (LOCK) {
            if (!mQueue.contains(url)) {
                mQueue.add(url);
            }
        }
    }

    /**
     * Returns null when the queue is empty.
     */
    public String poll() {
        synchronized (LOCK) {
            return mQueue.poll();
        }
    }

    public int getSize() {
        synchronized (LOCK) {
            return mQueue.size();
        }
    }

    public int getId() {
        return id;
    }

}
