/*
 * Holds one row of the favourites list as plain mutable state; setters store values without
 * checks, and a new instance holds 0 in its int fields and null in its strings until they are set.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * お気に入り一覧の1行VO.
 */
public class FavoriteListVo {

    /** ID (カテゴリ1はスポットID, 2はブックマークのシーケンス) */
    private int id;
    /** カテゴリ 1: スポット, 2: お気に入り地点 */
    private int type;
    /** 名称 */
    private String name;
    /** 距離の表示文字列 */
    private String distance;
    /** ジャンルアイコンのパス */
    private String iconName;
    /** お気に入りアイコン名 (spot_icon_*) */
    private String imgName;
    /** ジャンルコード */
    private int genreCode;
    /** 大分類コード */
    private int largeCategoryCode;

    /**
     * The same field holds two kinds of key, so read getType first and only then treat the value
     * as a spot ID or as a bookmark sequence.
     */
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Returns 0 on an instance whose setType was never called, which matches neither of the two
     * categories.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Already formatted for display, so it cannot be compared as a number.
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
     * Distinct from getIconName: this is the favourite icon name, while iconName holds the genre
     * icon path.
     */
    public String getImgName() {
        return imgName;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setGenreCode(int genreCode) {
        this.genreCode = genreCode;
    }

    public void setLargeCategoryCode(int largeCategoryCode) {
        this.largeCategoryCode = largeCategoryCode;
    }
}
