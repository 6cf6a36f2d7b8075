/*
 * Sorts spots nearest first by the stored distance. Integer.compare gives 0 for equal distances
 * and never overflows.
 */
package jp.dordetia.android.visittoyama.util.comparator;

import java.util.Comparator;

import jp.dordetia.android.visittoyama.vo.SpotVo;

/**
 * スポットを距離の近い順に並べる.
 */
public class SpotDistanceComparator implements Comparator<SpotVo> {

    @Override
    public int compare(SpotVo lhs, SpotVo rhs) {
        return Integer.compare(lhs.getDistance(), rhs.getDistance());
    }
}
