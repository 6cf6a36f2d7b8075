package jp.dordetia.android.visittoyama.sqlite.columns;

/**
 * ブックマーク用SQLite.
 */
public class BookmarkColumns {

	/** SEQ */
	public static final String SEQ = "seq";
	/** マガジンID */
	public static final String MAGAZINE_ID = "pCode";
	/** スポットID */
	public static final String SPOT_ID = "mgdCode";
	/** スポット名 */
	public static final String SPOT_NAME = "gName";
	/** 緯度 */
	public static final String LATITUDE = "gLat";
	/** 経度 */
	public static final String LONGITUDE = "gLon";
	/** 登録日 */
	public static final String ADD_DATE = "date";
	/** ブックマークジャンルコード */
	public static final String CATEGORY_CODE = "gBmCtg";
	/** 写真ファイル名 */
	public static final String PHOTO_NAME = "gPhoto";
	/** メモ */
	public static final String MEMO = "gMemo";
}
