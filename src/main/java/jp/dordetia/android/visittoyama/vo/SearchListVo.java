/*
 * Holds one row of the spot search result list, a spot key with display texts and two
 * classification codes, all stored through setters without checks.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * スポット検索結果一覧の1行VO.
 */
public class SearchListVo {

    /** スポットID */
    private int spotId;
    /** 名称 */
    private String shopName;
    /** 画像パス */
    private String shopImg;
    /** 距離の表示文字列 */
    private String distance;
    /** ジャンルアイコンのパス */
    private String iconName;
    /** クーポン名 */
    private String couponName;
    /** 大分類コード */
    private int largeCategoryCode;
    /** ジャンル */
    private int genre;

    /**
     * The spot key for the row; 0 until setSpotId is called.
     */
    public int getSpotId() {
        return spotId;
    }

    public void setSpotId(int spotId) {
        this.spotId = spotId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    /**
     * A path string as given, or null if none was set.
     */
    public String getShopImg() {
        return shopImg;
    }

    public void setShopImg(String shopImg) {
        this.shopImg = shopImg;
    }

    /**
     * Distance arrives already as display text, unlike SearchResultVo, which keeps metres as an
     * int.
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Returns null when no coupon name was set; no empty-text substitute is applied.
     */
    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    /**
     * The large category code and the genre code have setters only, so they cannot be read back
     * through this class.
     */
    public void setLargeCategoryCode(int largeCategoryCode) {
        this.largeCategoryCode = largeCategoryCode;
    }

    public void setGenre(int genre) {
        this.genre = genre;
    }
}
