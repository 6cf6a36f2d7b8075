/*
 * Plain mutable holder for one in-app purchase record. Each field has a matching getter and
 * setter, and no value is parsed, checked or converted here.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * アプリ内課金の購入情報VO.
 */
public class BuyIntentVo {

    /** 注文ID */
    private String orderId;
    /** パッケージ名 */
    private String packageName;
    /** 商品ID */
    private String productId;
    /** 購入日時 */
    private long purchaseTime;
    /** 購入状態 */
    private int purchaseState;
    /** 開発者ペイロード */
    private String developerPayload;
    /** 購入トークン */
    private String purchaseToken;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    public void setPurchaseTime(long purchaseTime) {
        this.purchaseTime = purchaseTime;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    /**
     * Any int is accepted, and no purchase state values are checked in this class.
     */
    public void setPurchaseState(int purchaseState) {
        this.purchaseState = purchaseState;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public void setDeveloperPayload(String developerPayload) {
        this.developerPayload = developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public void setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }
}
