/*
 * Holds the store's description of one in-app purchase product, kept entirely as strings and
 * returned as set.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * アプリ内課金の商品情報VO.
 */
public class SkuDetailsVo {

    /** 商品ID */
    private String productId;
    /** 種別 */
    private String type;
    /** 価格 */
    private String price;
    /** タイトル */
    private String title;
    /** 説明 */
    private String description;

    /**
     * The product key as text; null until setProductId is called.
     */
    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * The product kind as text, so any branching on it has to compare strings.
     */
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The price is display text, not a number, so arithmetic on it needs parsing first.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
