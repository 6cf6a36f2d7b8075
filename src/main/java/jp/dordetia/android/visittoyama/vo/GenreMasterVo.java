/*
 * Carries one genre master row with its display fields and classification codes; values are copied
 * in through setters without checks, so unset ints read 0 and unset strings read null.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * ジャンルマスタVO (mst_junre の1行).
 */
public class GenreMasterVo {

    /** アイコン名 */
    private String icon;
    /** 名称 (jName) */
    private String name;
    /** 大分類 (gCtg01) */
    private int largeCategory;
    /** 中分類 (gCtg02) */
    private int middleCategory;
    /** ジャンルコード (gJunre) */
    private int junreCode;
    /** オプション1 */
    private int option1;
    /** オプション2 */
    private int option2;
    /** オプション3 */
    private int option3;
    /** オプション4 */
    private int option4;
    /** オプション5 */
    private int option5;

    /**
     * Returns the icon name exactly as stored, or null if setIcon was not called.
     */
    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the top-level code as stored; an instance whose setter was never called returns 0.
     */
    public int getLargeCategory() {
        return largeCategory;
    }

    public void setLargeCategory(int largeCategory) {
        this.largeCategory = largeCategory;
    }

    /**
     * The middle code is kept separately from the large one, so the two must be read together to
     * place a genre in the hierarchy.
     */
    public int getMiddleCategory() {
        return middleCategory;
    }

    public void setMiddleCategory(int middleCategory) {
        this.middleCategory = middleCategory;
    }

    /**
     * Stores the genre code under the spelling junre, the same spelling as the table named in the
     * class comment.
     */
    public void setJunreCode(int junreCode) {
        this.junreCode = junreCode;
    }

    /**
     * The five option values are independent ints with no range check, and each setter overwrites
     * only its own field.
     */
    public void setOption1(int option1) {
        this.option1 = option1;
    }

    public void setOption2(int option2) {
        this.option2 = option2;
    }

    public void setOption3(int option3) {
        this.option3 = option3;
    }

    public void setOption4(int option4) {
        this.option4 = option4;
    }

    public void setOption5(int option5) {
        this.option5 = option5;
    }
}
