package jp.dordetia.android.visittoyama.vo;

/**
 * メニュー設定値VO.
 *
 */
public class MenuSetVo {

	/** 種類 */
	private String type;
	/** 表示フラグ */
	private int viewFlag;

	/**
	 * Getter.
	 *
	 * @return the type
	 */
	public String getType() {
		// Type is a String and viewFlag an int; neither is checked when set.
		return type;
	}

	/**
	 * Setter.
	 *
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
	}

	/**
	 * Getter.
	 *
	 * @return the viewFlag
	 */
	public int getViewFlag() {
		return viewFlag;
	}

	/**
	 * Setter.
	 *
	 * @param viewFlag the viewFlag to set
	 */
	public void setViewFlag(int viewFlag) {
		this.viewFlag = viewFlag;
	}

}
