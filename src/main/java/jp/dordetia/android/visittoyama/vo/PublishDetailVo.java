package jp.dordetia.android.visittoyama.vo;

/**
 * 刊行物詳細VO
 *
 */
public class PublishDetailVo {
	/** 刊行物ID*/
	private String publishId;
	/** アプリストIF購入アイテムID */
	private String productId;
	/** 刊行物商品コード */
	private String publishProductCode;
	/** 刊行物名称 */
	private String publishName;
	/** 刊行物タイプ名称 */
	private String publishTypeName;
	/** 有効期限 */
	private String edate;
	/** 購入済みかどうか */
	private boolean purchasedItem;
	/** ダウンロード済みかどうか */
	private boolean downloaded;

	/** ダウンロードフラグ：未ダウンロード */
	public static final int DOWNLOADED_TYPE_YET = 0;
	/** ダウンロードフラグ：ダウンロード済み */
	public static final int DOWNLOADED_TYPE_ALREADY = 1;
	/** 購入フラグ：無料 */
	public static final int PURCHASE_TYPE_FREE = 0;
	/** 購入フラグ：購入 */
	public static final int PURCHASE_TYPE_PAY = 1;

	/**
	 * Returns the publishId.
	 *
	 * @return the publishId
	 */
	public String getPublishId() {
		return publishId;
	}
	/**
	 * Sets the publishId.
	 *
	 * @param publishId publishId
	 */
	public void setPublishId(String publishId) {
		this.publishId = publishId;
	}
	/**
	 * Returns the productId.
	 *
	 * @return the productId
	 */
	public String getProductId() {
		return productId;
	}
	/**
	 * Sets the productId.
	 *
	 * @param productId productId
	 */
	public void setProductId(String productId) {
		this.productId = productId;
	}
	/**
	 * Returns the publishProductCode.
	 *
	 * @return the publishProductCode
	 */
	public String getPublishProductCode() {
		return publishProductCode;
	}
	/**
	 * Sets the publishProductCode.
	 *
	 * @param publishProductCode publishProductCode
	 */
	public void setPublishProductCode(String publishProductCode) {
		this.publishProductCode = publishProductCode;
	}
	/**
	 * Returns the publishName.
	 *
	 * @return the publishName
	 */
	public String getPublishName() {
		return publishName;
	}
	/**
	 * Sets the publishName.
	 *
	 * @param publishName publishName
	 */
	public void setPublishName(String publishName) {
		this.publishName = publishName;
	}
	/**
	 * Returns the publishTypeName.
	 *
	 * @return the publishTypeName
	 */
	public String getPublishTypeName() {
		return publishTypeName;
	}
	/**
	 * Sets the publishTypeName.
	 *
	 * @param publishTypeName publishTypeName
	 */
	public void setPublishTypeName(String publishTypeName) {
		this.publishTypeName = publishTypeName;
	}
	/**
	 * Returns the edate.
	 *
	 * @return the edate
	 */
	public String getEdate() {
		// The expiry is kept as an unparsed String.
		return edate;
	}
	/**
	 * Sets the edate.
	 *
	 * @param edate edate
	 */
	public void setEdate(String edate) {
		this.edate = edate;
	}

	/**
	 * Returns the purchasedItem.
	 *
	 * @return the purchasedItem
	 */
	public boolean isPurchasedItem() {
		// False by default until set.
		return purchasedItem;
	}
	/**
	 * Sets the purchasedItem.
	 *
	 * @param purchasedItem purchasedItem
	 */
	public void setPurchasedItem(boolean purchasedItem) {
		this.purchasedItem = purchasedItem;
	}

	/**
	 * Returns the downloaded.
	 *
	 * @return the downloaded
	 */
	public boolean isDownloaded() {
		// False by default until set.
		return downloaded;
	}
	/**
	 * Sets the downloaded.
	 *
	 * @param downloaded downloaded
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

}
