package jp.dordetia.android.visittoyama.vo;

/**
 * クリップ判定VO
 * 
 */
public class ClipCheckVo {
	
	/** 刊行物ID */
	private String publishId;
	/** ISBNコード */
	private String isbnCode;
	/** 版数 */
	private int editionNumber;
	/** 改版数 */
	private int reformsNumber;
	/** ページ種別コード */
	private int pageKindCode;
	/** 刊行物種別コード */
	private int publishKindCode;
	/** ページ番号 */
	private int pageNo;
	/** インデックス番号 */
	private int indexNo;
	/** バージョン  */
	private String version;
	/** タイプ */
	private int type;

	/**
	 * Returns the publishId.
	 * 
	 * @return the publishId
	 */
	public String getPublishId() {
		// Returns the stored value as is; it may be null if never set.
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
	 * Returns the isbnCode.
	 * 
	 * @return the isbnCode
	 */
	public String getIsbnCode() {
		return isbnCode;
	}

	/**
	 * Sets the isbnCode.
	 * 
	 * @param isbnCode isbnCode
	 */
	public void setIsbnCode(String isbnCode) {
		this.isbnCode = isbnCode;
	}

	/**
	 * Returns the editionNumber.
	 * 
	 * @return the editionNumber
	 */
	public int getEditionNumber() {
		return editionNumber;
	}

	/**
	 * Sets the editionNumber.
	 * 
	 * @param editionNumber editionNumber
	 */
	public void setEditionNumber(int editionNumber) {
		// Stored without validation; any int value, including 0 or a negative number, is accepted.
		this.editionNumber = editionNumber;
	}

	/**
	 * Returns the reformsNumber.
	 * 
	 * @return the reformsNumber
	 */
	public int getReformsNumber() {
		return reformsNumber;
	}

	/**
	 * Sets the reformsNumber.
	 * 
	 * @param reformsNumber reformsNumber
	 */
	public void setReformsNumber(int reformsNumber) {
		this.reformsNumber = reformsNumber;
	}

	/**
	 * Returns the pageKindCode.
	 * 
	 * @return the pageKindCode
	 */
	public int getPageKindCode() {
		return pageKindCode;
	}

	/**
	 * Sets the pageKindCode.
	 * 
	 * @param pageKindCode pageKindCode
	 */
	public void setPageKindCode(int pageKindCode) {
		this.pageKindCode = pageKindCode;
	}

	/**
	 * Returns the publishKindCode.
	 * 
	 * @return the publishKindCode
	 */
	public int getPublishKindCode() {
		return publishKindCode;
	}

	/**
	 * Sets the publishKindCode.
	 * 
	 * @param publishKindCode publishKindCode
	 */
	public void setPublishKindCode(int publishKindCode) {
		this.publishKindCode = publishKindCode;
	}

	/**
	 * Returns the pageNo.
	 * 
	 * @return the pageNo
	 */
	public int getPageNo() {
		return pageNo;
	}

	/**
	 * Sets the pageNo.
	 * 
	 * @param pageNo pageNo
	 */
	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}


	/**
	 * Returns the indexNo.
	 * 
	 * @return the indexNo
	 */
	public int getIndexNo() {
		return indexNo;
	}


	/**
	 * Sets the indexNo.
	 * 
	 * @param indexNo indexNo
	 */
	public void setIndexNo(int indexNo) {
		this.indexNo = indexNo;
	}

	/**
	 * Returns the version.
	 * 
	 * @return the version
	 */
	public String getVersion() {
		return version;
	}


	/**
	 * Sets the version.
	 * 
	 * @param version version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Returns the type.
	 * 
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * Sets the type.
	 * 
	 * @param type type
	 */
	public void setType(int type) {
		// The value is stored as is. The meaning of its codes is not defined in this class.
		this.type = type;
	}
}
