package jp.dordetia.android.visittoyama.util;

/**
 * double値の座標ペア.
 * 緯度経度を保持する場合は x = 緯度, y = 経度 とする.
 */
public class PointD {

    /** X座標 */
    public double x;
    /** Y座標 */
    public double y;

    /**
     * Starts at (0, 0).
     */
    public PointD() {
    }

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public void set(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Copies the values, so later changes to p do not affect this point.
     */
    public void set(PointD p) {
        this.x = p.x;
        this.y = p.y;
    }
}
