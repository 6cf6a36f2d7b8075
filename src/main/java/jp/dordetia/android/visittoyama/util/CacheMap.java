/*
 * Keeps a LinkedHashMap in access order, so reads refresh an entry, and after each insert drops
 * the least recently used entry once size exceeds maxCapacity.
 */
package jp.dordetia.android.visittoyama.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 最大キャッシュサイズを指定できるLinkedHashMapクラス
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
	private static final long serialVersionUID = 1L;
	
	private int mMaxCapacity;

	public CacheMap(int initialCapacity, int maxCapacity) {
		super(initialCapacity, 0.75f, true);
		mMaxCapacity = maxCapacity;
	}

	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		return size() > mMaxCapacity;
	}
}
