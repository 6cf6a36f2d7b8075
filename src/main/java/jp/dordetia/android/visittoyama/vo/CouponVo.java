package jp.dordetia.android.visittoyama.vo;

import android.text.TextUtils;

import java.io.File;
import java.util.Date;

/**
 * クーポンVO
 *
 */
public class CouponVo {
	/** クーポンID */
	private int couponId;
	/** スポットID */
	private int spotId;
	/** 名称 */
	private String name;
	/** キーワード */
	private String keyword;
	/** クーポン詳細　*/
	private String details;
	/** クーポン条件　*/
	private String conditions;
	/** クーポン注意事項　*/
	private String attentions;
	/** 日本語名称 */
	private String nameJp;
	/** 日本語キーワード */
	private String keywordJp;
	/** 日本語クーポン詳細　*/
	private String detailsJp;
	/** 日本語クーポン条件　*/
	private String conditionsJp;
	/** 日本語クーポン注意事項　*/
	private String attentionsJp;
	/** クーポン画像（大） */
	private String imageMainUrl;
	/** クーポン画像（小） */
	private String imageThumbnailUrl;
	/** クーポンタイトル画像 */
	private String imageTitleUrl;
	/** 掲載期間　開始　*/
	private Date termsStart;
	/** 掲載期間　終了　*/
	private Date termsEnd;
	/** 経度 */
	private double longitude;
	/** 緯度 */
	private double latitude;
	/** 詳細 */
	private String summaryOfItem;
	/** 詳細日本語 */
	private String summaryOfItemJp;
	/** 距離 **/
	private int distance;

	/**
	 * Returns the couponId.
	 *
	 * @return the couponId
	 */
	public int getCouponId() {
		// Plain accessor. The coupon fields are stored and returned without checks.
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
	 * Returns the name.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the name.
	 *
	 * @param name name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns the keyword.
	 *
	 * @return the keyword
	 */
	public String getKeyword() {
		return keyword;
	}

	/**
	 * Sets the keyword.
	 *
	 * @param keyword keyword
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * Returns the details.
	 *
	 * @return the details
	 */
	public String getDetails() {
		return details;
	}

	/**
	 * Sets the details.
	 *
	 * @param details details
	 */
	public void setDetails(String details) {
		this.details = details;
	}


	/**
	 * Returns the conditions.
	 *
	 * @return the conditions
	 */
	public String getConditions() {
		return conditions;
	}


	/**
	 * Sets the conditions.
	 *
	 * @param conditions conditions
	 */
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}


	/**
	 * Returns the attentions.
	 *
	 * @return the attentions
	 */
	public String getAttentions() {
		return attentions;
	}


	/**
	 * Sets the attentions.
	 *
	 * @param attentions attentions
	 */
	public void setAttentions(String attentions) {
		this.attentions = attentions;
	}

	/**
	 * Returns the nameJp.
	 *
	 * @return the nameJp
	 */
	public String getNameJp() {
		return nameJp;
	}

	/**
	 * Sets the nameJp.
	 *
	 * @param nameJp nameJp
	 */
	public void setNameJp(String nameJp) {
		this.nameJp = nameJp;
	}

	/**
	 * Returns the keywordJp.
	 *
	 * @return the keywordJp
	 */
	public String getKeywordJp() {
		return keywordJp;
	}

	/**
	 * Sets the keywordJp.
	 *
	 * @param keywordJp keywordJp
	 */
	public void setKeywordJp(String keywordJp) {
		this.keywordJp = keywordJp;
	}

	/**
	 * Returns the detailsJp.
	 *
	 * @return the detailsJp
	 */
	public String getDetailsJp() {
		return detailsJp;
	}

	/**
	 * Sets the detailsJp.
	 *
	 * @param detailsJp detailsJp
	 */
	public void setDetailsJp(String detailsJp) {
		this.detailsJp = detailsJp;
	}

	/**
	 * Returns the conditionsJp.
	 *
	 * @return the conditionsJp
	 */
	public String getConditionsJp() {
		return conditionsJp;
	}

	/**
	 * Sets the conditionsJp.
	 *
	 * @param conditionsJp conditionsJp
	 */
	public void setConditionsJp(String conditionsJp) {
		this.conditionsJp = conditionsJp;
	}

	/**
	 * Returns the attentionsJp.
	 *
	 * @return the attentionsJp
	 */
	public String getAttentionsJp() {
		return attentionsJp;
	}


	/**
	 * Sets the attentionsJp.
	 *
	 * @param attentionsJp attentionsJp
	 */
	public void setAttentionsJp(String attentionsJp) {
		this.attentionsJp = attentionsJp;
	}

	/**
	 * Returns the imageMainUrl.
	 *
	 * @return the imageMainUrl
	 */
	public String getImageMainUrl() {
		return imageMainUrl;
	}


	/**
	 * Sets the imageMainUrl.
	 *
	 * @param imageMainUrl imageMainUrl
	 */
	public void setImageMainUrl(String imageMainUrl) {
		this.imageMainUrl = imageMainUrl;
	}


	/**
	 * Returns the termsStart.
	 *
	 * @return the termsStart
	 */
	public Date getTermsStart() {
		// Returns the stored Date object itself, so a change to it also changes this coupon's
		// term.
		return termsStart;
	}


	/**
	 * Sets the termsStart.
	 *
	 * @param termsStart termsStart
	 */
	public void setTermsStart(Date termsStart) {
		// Keeps the caller's Date reference; the start date is not compared with termsEnd.
		this.termsStart = termsStart;
	}


	/**
	 * Returns the termsEnd.
	 *
	 * @return the termsEnd
	 */
	public Date getTermsEnd() {
		return termsEnd;
	}


	/**
	 * Sets the termsEnd.
	 *
	 * @param termsEnd termsEnd
	 */
	public void setTermsEnd(Date termsEnd) {
		// Keeps the caller's Date reference; no check that the end date is after the start date.
		this.termsEnd = termsEnd;
	}

	/**
	 * Returns the imageThumbnailUrl.
	 *
	 * @return the imageThumbnailUrl
	 */
	public String getImageThumbnailUrl() {
		return imageThumbnailUrl;
	}

	/**
	 * Sets the imageThumbnailUrl.
	 *
	 * @param imageThumbnailUrl imageThumbnailUrl
	 */
	public void setImageThumbnailUrl(String imageThumbnailUrl) {
		this.imageThumbnailUrl = imageThumbnailUrl;
	}

	/**
	 * Returns the latitude.
	 *
	 * @return the latitude
	 */
	public double getLatitude() {
		// Latitude and longitude are separate fields declared in the order longitude, then
		// latitude, so callers must not mix up the two accessors.
		return latitude;
	}


	/**
	 * Sets the latitude.
	 *
	 * @param latitude latitude
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	/**
	 * Returns the longitude.
	 *
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}


	/**
	 * Sets the longitude.
	 *
	 * @param longitude longitude
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * Returns the summaryOfItem.
	 *
	 * @return the summaryOfItem
	 */
	public String getSummaryOfItem() {
		return summaryOfItem;
	}


	/**
	 * Sets the summaryOfItem.
	 *
	 * @param summaryOfItem summaryOfItem
	 */
	public void setSummaryOfItem(String summaryOfItem) {
		this.summaryOfItem = summaryOfItem;
	}

	/**
	 * Returns the imageTitleUrl.
	 *
	 * @return the imageTitleUrl
	 */
	public String getImageTitleUrl() {
		return imageTitleUrl;
	}

	/**
	 * Sets the imageTitleUrl.
	 *
	 * @param imageTitleUrl imageTitleUrl
	 */
	public void setImageTitleUrl(String imageTitleUrl) {
		this.imageTitleUrl = imageTitleUrl;
	}

	/**
	 * Returns the summaryOfItemJp.
	 *
	 * @return the summaryOfItemJp
	 */
	public String getSummaryOfItemJp() {
		return summaryOfItemJp;
	}


	/**
	 * Sets the summaryOfItemJp.
	 *
	 * @param summaryOfItemJp summaryOfItemJp
	 */
	public void setSummaryOfItemJp(String summaryOfItemJp) {
		this.summaryOfItemJp = summaryOfItemJp;
	}

	/**
	 * Returns the distance.
	 *
	 * @return the distance
	 */
	public int getDistance() {
		return distance;
	}


	/**
	 * Sets the distance.
	 *
	 * @param distance distance
	 */
	public void setDistance(int distance) {
		// Stored as an int with no unit conversion in this class.
		this.distance = distance;
	}


	/**
	 * Returns the imageThumbnailName.
	 *
	 * @return the imageThumbnailName
	 */
	public String getImageThumbnailName() {
		// Returns the part after the last path separator, or null when the URL is null or empty.
		// For example, "a/b/c.png" gives "c.png". With no separator, lastIndexOf returns -1, so
		// the whole string is returned.
		return TextUtils.isEmpty(imageThumbnailUrl) ? null : imageThumbnailUrl.substring(
				imageThumbnailUrl.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Returns the imageTitleName.
	 *
	 * @return the imageTitleName
	 */
	public String getImageTitleName() {
		// Same rule as the thumbnail name, applied to the title image URL. An empty or null URL
		// gives null rather than an empty string.
		return TextUtils.isEmpty(imageTitleUrl) ? null : imageTitleUrl.substring(
				imageTitleUrl.lastIndexOf(File.separator) + 1);
	}

	/**
	 * Returns the imageMainName.
	 *
	 * @return the imageMainName
	 */
	public String getImageMainName() {
		// Same rule applied to the main image URL. File.separator is the platform separator, "/"
		// on Android.
		return TextUtils.isEmpty(imageMainUrl) ? null : imageMainUrl.substring(
				imageMainUrl.lastIndexOf(File.separator) + 1);
	}

}
