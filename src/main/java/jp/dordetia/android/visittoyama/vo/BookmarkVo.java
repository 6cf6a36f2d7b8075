/*
 * Mutable holder for one bookmark row: the publication and spot identifiers, name, coordinates,
 * category, photo or icon name, add time, memo and a distance. Nothing here derives the distance
 * from the coordinates; callers set it, and BookmarkDistanceComparator sorts by it. Every setter
 * stores its argument without checking it.
 */
package jp.dordetia.android.visittoyama.vo;

import java.util.Date;

/**
 * ブックマークVO (tbl_book_mark の1行).
 */
public class BookmarkVo {

    /** シーケンス */
    private int seq;
    /** 刊行物ID (pCode) */
    private String magazineId;
    /** スポットID (mgdCode) */
    private int spotId;
    /** 名称 (gName) */
    private String spotName;
    /** 緯度 */
    private double latitude;
    /** 経度 */
    private double longitude;
    /** カテゴリ 1: スポット, 2: お気に入り地点 (gBmCtg) */
    private int categoryCode;
    /** 写真名、お気に入り地点はアイコン名 (gPhoto) */
    private String photoName;
    /** 登録日時 */
    private Date addDate;
    /** メモ (gMemo) */
    private String memo;
    /** 距離(m) */
    private int distance;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getMagazineId() {
        return magazineId;
    }

    public void setMagazineId(String magazineId) {
        this.magazineId = magazineId;
    }

    public int getSpotId() {
        return spotId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    public String getSpotName() {
        return spotName;
    }

    public void setSpotName(String spotName) {
        this.spotName = spotName;
    }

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

    public int getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryCode(int categoryCode) {
        this.categoryCode = categoryCode;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    public Date getAddDate() {
        return addDate;
    }

    /**
     * The Date object itself is stored and later returned, so changing that instance afterwards
     * also changes this bookmark's add time.
     */
    public void setAddDate(Date addDate) {
        this.addDate = addDate;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public int getDistance() {
        return distance;
    }

    /**
     * The value is in metres. If it is formatted with Util.distanceToString, a negative value
     * shows as an empty string.
     */
    public void setDistance(int distance) {
        this.distance = distance;
    }
}
