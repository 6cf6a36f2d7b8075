package jp.dordetia.android.visittoyama.sqlite.columns;

/**
 * スポット情報マスターSQLite.
 */
public class MasterJunreColumns {

	/** スポットのジャンルコード */
	public static final String JUNRE_CODE = "mJunre";
	/** スポットのジャンル名 */
	public static final String NAME = "jName";
	/** スポットのアイコンファイル名 */
	public static final String ICON = "icon";
}
