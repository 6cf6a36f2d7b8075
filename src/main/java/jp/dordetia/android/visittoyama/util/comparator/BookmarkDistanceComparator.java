/*
 * Sorts bookmarks by their stored distance, nearest first. Integer.compare avoids overflow from
 * subtraction, and equal distances compare as 0.
 */
package jp.dordetia.android.visittoyama.util.comparator;

import java.util.Comparator;

import jp.dordetia.android.visittoyama.vo.BookmarkVo;

/**
 * ブックマークを距離の近い順に並べる.
 */
public class BookmarkDistanceComparator implements Comparator<BookmarkVo> {

    @Override
    public int compare(BookmarkVo lhs, BookmarkVo rhs) {
        return Integer.compare(lhs.getDistance(), rhs.getDistance());
    }
}
