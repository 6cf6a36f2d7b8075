/*
 * Holds one magazine master row, an integer ID and a name, stored and returned unchanged through
 * its accessors.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * 雑誌マスタVO (mst_magazine の1行).
 */
public class MagazineMasterVo {

    /** 雑誌ID */
    private int mmId;
    /** 雑誌名 */
    private String mmName;

    public int getMmId() {
        return mmId;
    }

    public void setMmId(int mmId) {
        this.mmId = mmId;
    }

    public String getMmName() {
        return mmName;
    }

    public void setMmName(String mmName) {
        this.mmName = mmName;
    }
}
