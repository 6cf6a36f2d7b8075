/*
 * Holds one travel information row, with its parent, child and child-index numbers, sort order,
 * title and image file name, filled only through setters.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * 旅ナビ情報VO (tbl_info の1行).
 */
public class TravelInformationVo {

    /** 親NO (pno) */
    private int parentNo;
    /** 子NO (cno) */
    private int childrenNo;
    /** 子インデックス (cidx) */
    private int childrenIndex;
    /** ソート順 */
    private int sort;
    /** タイトル */
    private String title;
    /** 画像ファイル名 (img) */
    private String imageFileName;

    public void setParentNo(int parentNo) {
        this.parentNo = parentNo;
    }

    public void setChildrenNo(int childrenNo) {
        this.childrenNo = childrenNo;
    }

    /**
     * DataMethodsTest shows that the image viewer list omits the section heads, which are the rows
     * with index 0.
     */
    public void setChildrenIndex(int childrenIndex) {
        this.childrenIndex = childrenIndex;
    }

    /**
     * A sort value with no range check; ties are not resolved here.
     */
    public void setSort(int sort) {
        this.sort = sort;
    }

    /**
     * The title and image file name are stored as given, with null allowed.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
}
