package jp.dordetia.android.visittoyama.sqlite.columns;

/**
 * マガジンマスターSQLite.
 */
public class MagazineMasterColumns {

	/** 表示順 */
	public static final String NO = "no";
	/** マガジンID */
	public static final String MM_ID = "mmId";
	/** マガジン名 */
	public static final String MM_NAME = "mmName";
}
