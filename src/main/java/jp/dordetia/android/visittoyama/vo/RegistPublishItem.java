/*
 * Holds the display state of one registered publish item: identifiers, names, an image file name,
 * an edate string, version, file size, map status, locale and three boolean flags. It implements
 * Serializable, so a whole instance can be written out and restored as one object. Each getter
 * returns exactly what the matching setter stored, and no setter touches any other field. Callers
 * must therefore set every field they rely on themselves.
 */
package jp.dordetia.android.visittoyama.vo;

import java.io.Serializable;

/**
 * 登録済み商品（表示用）Vo
 */
public class RegistPublishItem implements Serializable {

	  /**
	   * Fixed at 1, so the serialized form keeps the same ID when fields change. An older stream
	   * then still deserializes, and any field it lacks is left at its Java default.
	   */
	  private static final long serialVersionUID = 1L;
	  
	  /**
	   * Public value 1 for callers to compare with; setMapStatus stores any int without checking
	   * it against this constant.
	   */
	  public static final int MAP_FLAG_HAS_DOWNLOAD_MAP = 1;

	  private String publishId;
	  private String publish_product_code;
	  private String publishName;
	  private String publishTypeName;
	  private String publishImageFilename;

	  private boolean downloadMapEnabled;
	  
	  /**
	   * Kept as a raw String; nothing in this class parses or validates it.
	   */
	  private String edate;
	  private boolean downloaded;
	  
	  private String version;
	  /**
	   * Stored as text, so this class does no arithmetic or unit conversion on the size.
	   */
	  private String fileSize;
	  
	  private int mapStatus;
	  private int locale;
	  
	  private boolean hasCoupon;
	  
	  public String getPublishId() {
			return publishId;
		}

		public void setPublishId(String publishId) {
			this.publishId = publishId;
		}

	  public String getPublish_product_code() {
		return publish_product_code;
	}

	public void setPublish_product_code(String publish_product_code) {
		this.publish_product_code = publish_product_code;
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

	/**
   * @return publishImageFilename
   */
  public String getPublishImageFilename() {
	  return publishImageFilename;
  }

	/**
	 * @param publishImageFilename セットする publishImageFilename
	 */
	public void setPublishImageFilename(String publishImageFilename) {
		this.publishImageFilename = publishImageFilename;
	}

	public boolean isDownloadMapEnabled() {
		return downloadMapEnabled;
	}

	public void setDownloadMapEnabled(boolean downloadMapEnabled) {
		this.downloadMapEnabled = downloadMapEnabled;
	}

	/**
   * @return edate
   */
  public String getEdate() {
	  return edate;
  }

	/**
	 * @param edate セットする edate
	 */
	public void setEdate(String edate) {
		this.edate = edate;
	}

	/**
   * @return downloaded
   */
  public boolean getDownloaded() {
	  return downloaded;
  }

	/**
	 * @param downloaded セットする downloaded
	 */
	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}

	public int getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(int mapStatus) {
		this.mapStatus = mapStatus;
	}

	public int getLocale() {
		return locale;
	}

	public void setLocale(int locale) {
		this.locale = locale;
	}

	public boolean isHasCoupon() {
		return hasCoupon;
	}

	public void setHasCoupon(boolean hasCoupon) {
		this.hasCoupon = hasCoupon;
	}
}
