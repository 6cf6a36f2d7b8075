/*
 * Holds a search condition as a type string and an int view flag, both stored by plain setters
 * with no checks.
 */
package jp.dordetia.android.visittoyama.vo;

/**
 * 検索条件保持オブジェクト
 */
public class SearchSetVo {

	private String type;
	private int viewFlag;
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getViewFlag() {
		return viewFlag;
	}
	public void setViewFlag(int viewFlag) {
		this.viewFlag = viewFlag;
	}
}
