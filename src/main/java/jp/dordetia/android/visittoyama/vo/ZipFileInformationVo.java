/*
 * Summarises one zip archive: its name, how many entries it has, and the total size of those
 * entries once extracted.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * Zipファイル情報VO.
 */
public class ZipFileInformationVo {

    /** ファイル名 */
    private String name;
    /** エントリ数 */
    private int count;
    /** 展開後の合計サイズ */
    private long totalSize;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Uses long because the summed sizes of many entries can pass the int limit of about 2.1 GB.
     */
    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
