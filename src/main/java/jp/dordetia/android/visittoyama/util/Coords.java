package jp.dordetia.android.visittoyama.util;

/**
 * 2地点間の距離計算(ヒュベニの公式, WGS84).
 */
public class Coords {

    /** 長半径(m) */
    private static final double A = 6378137.0;
    /** 扁平率 */
    private static final double F = 1 / 298.257223563;
    /** 第一離心率の2乗 */
    private static final double E2 = F * (2 - F);

    /**
     * 2地点間の距離を取得する.
     *
     * @param p1 地点1 (x = 緯度, y = 経度)
     * @param p2 地点2 (x = 緯度, y = 経度)
     * @return 距離(m)
     */
    public double calcDistance(PointD p1, PointD p2) {
        return calcDistance(p1.x, p1.y, p2.x, p2.y);
    }

    /**
     * 2地点間の距離を取得する.
     *
     * @return 距離(m)
     */
    public double calcDistance(double lat1, double lon1, double lat2, double lon2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        // Latitude difference in radians; dx is the longitude difference.
        double dy = radLat1 - radLat2;
        double dx = Math.toRadians(lon1 - lon2);
        // Both curvature radii are taken at the mean latitude of the two points.
        double my = (radLat1 + radLat2) / 2;
        double sin = Math.sin(my);
        double w = Math.sqrt(1 - E2 * sin * sin);
        // 子午線曲率半径と卯酉線曲率半径
        double m = A * (1 - E2) / (w * w * w);
        double n = A / w;
        double t1 = dy * m;
        double t2 = dx * n * Math.cos(my);
        // The two offsets are treated as orthogonal, which fits short distances. At the equator
        // one degree of longitude gives 0.017453 × 6378137 ≈ 111319 m.
        return Math.sqrt(t1 * t1 + t2 * t2);
    }
}
