/*
 * Describes one small marker for another map drawn over the current map: its geographic position,
 * ranking and scale, a pixel centre and a flag naming the data source; each accessor stores or
 * returns the value as given.
 */
package jp.dordetia.android.visittoyama.vo;

import android.graphics.Point;

/**
 * 地図上に表示する他の地図の小板VO.
 */
public class MapPointVo {

    /** マップNO */
    private int mapNo;
    /** 名称 */
    private String name;
    /** 緯度 */
    private double latitude;
    /** 経度 */
    private double longitude;
    /** 優先順位 (小さい方を優先) */
    private int priority;
    /** スケール */
    private int scale;
    /** 小板の中心座標(ピクセル) */
    private Point centerPointOfKoban;
    /** 地点データ(tbl_map_point)の場合true */
    private boolean mapPointData;

    public int getMapNo() {
        return mapNo;
    }

    public void setMapNo(int mapNo) {
        this.mapNo = mapNo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Latitude and longitude are separate doubles with no range check; an unset instance returns
     * 0.0 for both.
     */
    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * Lower wins: with priorities 1 and 3, the marker with 1 is preferred, so an ascending sort
     * puts the preferred marker first.
     */
    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    /**
     * Returns the stored Point itself, so changing its x or y changes this marker's centre too;
     * null until set.
     */
    public Point getCenterPointOfKoban() {
        return centerPointOfKoban;
    }

    public void setCenterPointOfKoban(Point centerPointOfKoban) {
        this.centerPointOfKoban = centerPointOfKoban;
    }

    /**
     * Reads false unless setMapPointData(true) was called.
     */
    public boolean isMapPointData() {
        return mapPointData;
    }

    public void setMapPointData(boolean mapPointData) {
        this.mapPointData = mapPointData;
    }
}
