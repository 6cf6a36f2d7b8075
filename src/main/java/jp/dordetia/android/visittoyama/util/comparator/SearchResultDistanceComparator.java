/*
 * Sorts search results by stored distance, ascending. Integer.compare cannot overflow the way
 * subtracting the two distances could.
 */
package jp.dordetia.android.visittoyama.util.comparator;

import java.util.Comparator;

import jp.dordetia.android.visittoyama.vo.SearchResultVo;

/**
 * 検索結果を距離の近い順に並べる.
 */
public class SearchResultDistanceComparator implements Comparator<SearchResultVo> {

    @Override
    public int compare(SearchResultVo lhs, SearchResultVo rhs) {
        return Integer.compare(lhs.getDistance(), rhs.getDistance());
    }
}
