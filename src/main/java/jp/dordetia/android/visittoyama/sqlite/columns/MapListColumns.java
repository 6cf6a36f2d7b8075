package jp.dordetia.android.visittoyama.sqlite.columns;

/**
 * マップリスト管理用SQLite.
 */
public final class MapListColumns {

	/** マップ表示順 */
	public static final String NO = "no";
	/** 画像ID */
	public static final String MAP_INDEX = "mapIdx";
	/** マップ名 */
	public static final String NAME = "name";
	/** マップ表示優先度 */
	public static final String SORT = "sort";
	/** マップ縮尺 */
	public static final String SCALE = "scale";
	/** マップの幅 */
	public static final String WIDTH = "w";
	/** マップの高さ */
	public static final String HEIGHT = "h";
	/** 左上の緯度 */
	public static final String POINT_1_LATITUDE = "p1Lat";
	/** 左上の経度 */
	public static final String POINT_1_LONGITUDE = "p1Lon";
	/** 右上の緯度 */
	public static final String POINT_2_LATITUDE = "p2Lat";
	/** 右上の経度 */
	public static final String POINT_2_LONGITUDE = "p2Lon";
	/** 右下の緯度 */
	public static final String POINT_3_LATITUDE = "p3Lat";
	/** 右下の経度 */
	public static final String POINT_3_LONGITUDE = "p3Lon";
	/** 左下の緯度 */
	public static final String POINT_4_LATITUDE = "p4Lat";
	/** 左下の経度 */
	public static final String POINT_4_LONGITUDE = "p4Lon";
	/** 中心座標の緯度 */
	public static final String BASE_POINT_LATITUDE = "pCLat";
	/** 中心座標の経度 */
	public static final String BASE_POINT_LONGITUDE = "pCLon";
}
