/*
 * Carries one row of purchased-item data: an int id and locale plus six strings naming the publish
 * and product. Each field is read and written only through its own getter and setter, with no
 * checks or links between fields. A new instance therefore holds 0 in both ints and null in every
 * string until a caller fills it.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * 購入済みデータリスト値オブジェクト
 */
public class PurchasedListVo {

	/**
	 * Starts at 0 until setId is called, so a caller cannot tell an unset id from a stored 0.
	 */
	private int id;
	private String publishId;
	private String productId;
	private String publishProductCode;
	private String publishName;
	private String publishTypeName;
	private String publishSiImageFileName;
	private int locale;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getPublishId() {
		return publishId;
	}
	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	public String getPublishProductCode() {
		return publishProductCode;
	}
	public void setPublishProductCode(String publishProductCode) {
		this.publishProductCode = publishProductCode;
	}
	public String getPublishName() {
		return publishName;
	}
	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}
	public String getPublishTypeName() {
		return publishTypeName;
	}
	public void setPublishTypeName(String publishTypeName) {
		this.publishTypeName = publishTypeName;
	}
	public String getPublishSiImageFileName() {
		return publishSiImageFileName;
	}
	public void setPublishSiImageFileName(String publishSiImageFileName) {
		this.publishSiImageFileName = publishSiImageFileName;
	}
	public int getLocale() {
		return locale;
	}
	public void setLocale(int locale) {
		this.locale = locale;
	}
}
