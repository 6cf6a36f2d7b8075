package jp.dordetia.android.visittoyama.sqlite.columns;

/**
 * スポットリスト管理用SQLite.
 */
public class SpotListColumns {

	/** 表示順 */
	public static final String NO = "no";
	/** スポットID */
	public static final String SPOT_ID = "mgdCode";
	/** 言語コード */
	public static final String URL_LANGUAGE = "gUrlL";
	/** スポット名 */
	public static final String NAME = "gName";
	/** よみ */
	public static final String KANA = "gYomi";
	/** ジャンルコード */
	public static final String GENRE = "gJunre";
	/** 市名 */
	public static final String CITY = "gCity";
	/** 都道府県コード */
	public static final String PREF_CODE = "gPrefCode";
	/** 都道府県名 */
	public static final String PREF = "gPref";
	/** 言語別都道府県名 */
	public static final String LOCAL_NAME = "gLocalName";
	/** 住所 */
	public static final String ADDRESS = "gAddr";
	/** 緯度 */
	public static final String LATITUDE = "gLat";
	/** 経度 */
	public static final String LONGITUDE = "gLon";
	/** スポット種別コード大 */
	public static final String CATEGORY_LARGE = "gCtg01";
	/** スポット種別コード中 */
	public static final String CATEGORY_MIDDLE = "gCtg02";
	/** スポットのジャンルコード */
	public static final String DYNAMIC_CATEGORY_JUNRE_CODE = "gJunre";
	/** キャッチコピー */
	public static final String CATCH_COPY = "gCatch";
	/** 電話番号 */
	public static final String TEL = "gTel";
	/** 電話番号の補足 */
	public static final String TEL_NOTE = "gTelP";
	/** 料金 */
	public static final String PRICE = "gCost";
	/** 料金の補足 */
	public static final String PRICE_NOTE = "gCostP";
	/** 定休日 */
	public static final String HOLIDAY = "gHoliday";
	/** 定休日の補足 */
	public static final String HOLIDAY_NOTE = "gHolidayP";
	/** 駐車場 */
	public static final String PARKING = "gParking";
	/** 駐車可能台数 */
	public static final String PARKING_NUMBER = "gParkingC";
	/** 料金 */
	public static final String PARKING_PRICE = "gParkingPC";
	/** 詳細ページURL */
	public static final String URL = "gUrl";
	/** 詳細ワープロ */
	public static final String TEXT = "gText1";
	/** アクセス */
	public static final String ACCESS = "gAccess";
	/** 案内 */
	public static final String INFORMATION = "gInfo";
	/** 案内 電話番号*/
	public static final String INFORMATION_TEL = "gInfoTel";
	/** 時間 */
	public static final String TIME = "gTime";
	/** 長さ */
	public static final String LENGTH = "gLength";
	/** カード */
	public static final String CREDIT = "gCredit";
	/** 写真ファイル名 */
	public static final String PHOTO_NAME_1 = "gPhoto1";
	/** 写真ファイル名 */
	public static final String PHOTO_NAME_2 = "gPhoto2";
	/** 写真ファイル名 */
	public static final String PHOTO_NAME_3 = "gPhoto3";
	/** 写真ファイル名 */
	public static final String PHOTO_NAME_4 = "gPhoto4";
	/** 写真種別 */
	public static final String PAGE_TYPE_1 = "gPageType1";
	/** 写真種別 */
	public static final String PAGE_TYPE_2 = "gPageType2";
	/** 写真種別 */
	public static final String PAGE_TYPE_3 = "gPageType3";
	/** 写真種別 */
	public static final String PAGE_TYPE_4 = "gPageType4";
	/** 写真種別 */
	public static final String PAGE_TYPE_5 = "gPageType5";
	/** 掲載ページ */
	public static final String PAGE_NUMBER_1 = "gPageNum1";
	/** 掲載ページ */
	public static final String PAGE_NUMBER_2 = "gPageNum2";
	/** 掲載ページ */
	public static final String PAGE_NUMBER_3 = "gPageNum3";
	/** 掲載ページ */
	public static final String PAGE_NUMBER_4 = "gPageNum4";
	/** 掲載ページ */
	public static final String PAGE_NUMBER_5 = "gPageNum5";
	/** 削除フラグ */
	public static final String DELETE_FLG = "gDel";
}
