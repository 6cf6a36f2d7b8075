package jp.dordetia.android.visittoyama.vo;

import java.util.Date;

/**
 * クーポン履歴VO
 *
 */
public class CouponHistoryVo {
	/** 連番 */
	private int no;
	/** 刊行物ID */
	private String publishId;
	/** スポットID */
	private int spotId;
	/** クーポンID */
	private int couponId;
	/** 表示日時 */
	private Date date;

	/**
	 * Returns the no.
	 *
	 * @return the no
	 */
	public int getNo() {
		// A plain holder for one coupon display record. No field is checked when set.
		return no;
	}

	/**
	 * Sets the no.
	 *
	 * @param no no
	 */
	public void setNo(int no) {
		this.no = no;

	}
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
	 * Returns the spotId.
	 *
	 * @return the spotId
	 */
	public int getSpotId() {
		return spotId;
	}


	/**
	 * Sets the spotId.
	 *
	 * @param spotId spotId
	 */
	public void setSpotId(int spotId) {
		this.spotId = spotId;
	}

	/**
	 * Returns the couponId.
	 *
	 * @return the couponId
	 */
	public int getCouponId() {
		return couponId;
	}

	/**
	 * Sets the couponId.
	 *
	 * @param couponId couponId
	 */
	public void setCouponId(int couponId) {
		this.couponId = couponId;
	}

	/**
	 * Returns the date.
	 *
	 * @return the date
	 */
	public Date getDate() {
		// Returns the stored Date object itself rather than a copy, so a caller that changes it
		// also changes this record.
		return date;
	}

	/**
	 * Sets the date.
	 *
	 * @param date date
	 */
	public void setDate(Date date) {
		// Keeps a reference to the Date that is passed in. A later change to it by the caller
		// shows here too.
		this.date = date;
	}

}
