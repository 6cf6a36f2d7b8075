/*
 * Keeps one shared, mutable list of PointD entries in a static field; callers use it through
 * getInstance and empty it with clear.
 */
package jp.dordetia.android.visittoyama.util;

import java.util.LinkedList;
import java.util.List;

public final class HistoryList {

    private static final List<PointD> instance = new LinkedList<PointD>();

    private HistoryList() {
    	
    }
    
    public static List<PointD> getInstance() {
        return instance;
    }
    
    public static void clear() {
        instance.clear();
    }
}
