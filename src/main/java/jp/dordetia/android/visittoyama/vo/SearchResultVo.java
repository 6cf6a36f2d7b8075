/*
 * Holds one hit shown on the map, drawn from bookmarks, nearby spots or coupons, with its
 * position, distance in metres, display names and classification codes. type and couponId have no
 * setters here, so as shown each instance reads type 1 and coupon ID -1.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * 地図の検索結果VO (ブックマーク、周辺スポット、クーポン).
 */
public class SearchResultVo {

    /** ブックマークのシーケンス */
    private int seq;
    /** スポットID */
    private int spotId;
    /** 名称 */
    private String name;
    /** 写真名 */
    private String photoName;
    /** 距離(m)、位置不明は-1 */
    private int distance;
    /** 緯度 */
    private double latitude;
    /** 経度 */
    private double longitude;
    /** ブックマークのカテゴリ 1: スポット, 2: お気に入り地点 */
    private int bookmarkCategoryCode;
    /** 大分類コード */
    private int largeCategoryCode;
    /** ジャンルコード */
    private int genreCode;
    /** ジャンルアイコンのパス */
    private String iconName;
    /** 種別 1: スポット, 2: クーポン */
    private int type = 1;
    /** クーポンID (クーポン以外は-1) */
    private int couponId = -1;

    /**
     * Stays 0 unless setSeq is called.
     */
    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    /**
     * Returns 0 until setSpotId is called.
     */
    public int getSpotId() {
        return spotId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }

    /**
     * Check for -1 first: 1500 means 1.5 km, while -1 means the position is unknown.
     */
    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    /**
     * Latitude and longitude are doubles with no range check; both read 0.0 until set.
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
     * Compare with 1 or 2 to tell a spot bookmark from a user place; it reads 0 when unset.
     */
    public int getBookmarkCategoryCode() {
        return bookmarkCategoryCode;
    }

    public void setBookmarkCategoryCode(int bookmarkCategoryCode) {
        this.bookmarkCategoryCode = bookmarkCategoryCode;
    }

    /**
     * The large category code and the genre code have setters only, so they cannot be read back
     * through this class.
     */
    public void setLargeCategoryCode(int largeCategoryCode) {
        this.largeCategoryCode = largeCategoryCode;
    }

    public void setGenreCode(int genreCode) {
        this.genreCode = genreCode;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Always 1 here, because the field is private, starts at 1 and has no setter.
     */
    public int getType() {
        return type;
    }

    /**
     * Always -1 here for the same reason, so every instance reads as carrying no coupon.
     */
    public int getCouponId() {
        return couponId;
    }
}
