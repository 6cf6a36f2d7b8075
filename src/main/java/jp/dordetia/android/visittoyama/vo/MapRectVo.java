/*
 * Holds a frame for an enclosed map as four pixel corners and a colour kind; nothing here orders
 * or checks the corners, so they are kept exactly as given.
 */
package jp.dordetia.android.visittoyama.vo;

import android.graphics.Point;

/**
 * 地図上に表示する包含地図の枠VO.
 */
public class MapRectVo {

    /** 頂点1(ピクセル) */
    private Point point1;
    /** 頂点2(ピクセル) */
    private Point point2;
    /** 頂点3(ピクセル) */
    private Point point3;
    /** 頂点4(ピクセル) */
    private Point point4;
    /** 枠の色種別 (1～4) */
    private int rectColorType;

    /**
     * Returns the stored Point itself, so edits through it change this frame; null until setPoint1
     * is called.
     */
    public Point getPoint1() {
        return point1;
    }

    public void setPoint1(Point point1) {
        this.point1 = point1;
    }

    public Point getPoint2() {
        return point2;
    }

    public void setPoint2(Point point2) {
        this.point2 = point2;
    }

    public Point getPoint3() {
        return point3;
    }

    public void setPoint3(Point point3) {
        this.point3 = point3;
    }

    public Point getPoint4() {
        return point4;
    }

    public void setPoint4(Point point4) {
        this.point4 = point4;
    }

    /**
     * The range is not enforced here; an instance whose setter was never called returns 0.
     */
    public int getRectColorType() {
        return rectColorType;
    }

    public void setRectColorType(int rectColorType) {
        this.rectColorType = rectColorType;
    }
}
