package jp.dordetia.android.visittoyama.vo;

/**
 * マップリストVo.
 *
 */
public class MapListVo {
	/** マップNO */
	private int no;
	/** 名称 */
	private String name;
	/** ソート順 */
	private int sort;
	/** スケール */
	private int scale;
	/** マップインデックス */
	private String mapIndex;
	/** 縦幅 */
	private int height;
	/** 横幅 */
	private int width;
	/** 背景1緯度 */
	private double point1Lat;
	/** 背景1経度 */
	private double point1Lon;
	/** 背景2緯度 */
	private double point2Lat;
	/** 背景2経度 */
	private double point2Lon;
	/** 背景3緯度 */
	private double point3Lat;
	/** 背景3経度 */
	private double point3Lon;
	/** 背景4緯度 */
	private double point4Lat;
	/** 背景4経度 */
	private double point4Lon;
	/** 背景基点緯度 */
	private double basePointLat;
	/** 背景基点経度 */
	private double basePointLon;

	/**
	 * Getter.
	 *
	 * @return the no
	 */
	public int getNo() {
		// Plain holder for one map entry. None of the setters validate their input.
		return no;
	}

	/**
	 * Setter.
	 *
	 * @param no the no to set
	 */
	public void setNo(int no) {
		this.no = no;
	}

	/**
	 * Getter.
	 *
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Setter.
	 *
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Getter.
	 *
	 * @return the sort
	 */
	public int getSort() {
		return sort;
	}

	/**
	 * Setter.
	 *
	 * @param sort the sort to set
	 */
	public void setSort(int sort) {
		this.sort = sort;
	}

	/**
	 * Getter.
	 *
	 * @return the scale
	 */
	public int getScale() {
		return scale;
	}

	/**
	 * Setter.
	 *
	 * @param scale the scale to set
	 */
	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Getter.
	 *
	 * @return the mapIndex
	 */
	public String getMapIndex() {
		// The map index is a String and stays null until set.
		return mapIndex;
	}

	/**
	 * Setter.
	 *
	 * @param mapIndex the mapIndex to set
	 */
	public void setMapIndex(String mapIndex) {
		this.mapIndex = mapIndex;
	}

	/**
	 * Getter.
	 *
	 * @return the height
	 */
	public int getHeight() {
		// Height and width are ints with no range checks; 0 until set.
		return height;
	}

	/**
	 * Setter.
	 *
	 * @param height the height to set
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Getter.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Setter.
	 *
	 * @param width the width to set
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Getter.
	 *
	 * @return the point1Lat
	 */
	public double getPoint1Lat() {
		// The four corner points and the base point are held as separate latitude and longitude
		// doubles. Each defaults to 0.0 until set.
		return point1Lat;
	}

	/**
	 * Setter.
	 *
	 * @param point1Lat the point1Lat to set
	 */
	public void setPoint1Lat(double point1Lat) {
		// Stored without range checks; any double is accepted.
		this.point1Lat = point1Lat;
	}

	/**
	 * Getter.
	 *
	 * @return the point1Lon
	 */
	public double getPoint1Lon() {
		return point1Lon;
	}

	/**
	 * Setter.
	 *
	 * @param point1Lon the point1Lon to set
	 */
	public void setPoint1Lon(double point1Lon) {
		this.point1Lon = point1Lon;
	}

	/**
	 * Getter.
	 *
	 * @return the point2Lat
	 */
	public double getPoint2Lat() {
		return point2Lat;
	}

	/**
	 * Setter.
	 *
	 * @param point2Lat the point2Lat to set
	 */
	public void setPoint2Lat(double point2Lat) {
		this.point2Lat = point2Lat;
	}

	/**
	 * Getter.
	 *
	 * @return the point2Lon
	 */
	public double getPoint2Lon() {
		return point2Lon;
	}

	/**
	 * Setter.
	 *
	 * @param point2Lon the point2Lon to set
	 */
	public void setPoint2Lon(double point2Lon) {
		this.point2Lon = point2Lon;
	}

	/**
	 * Getter.
	 *
	 * @return the point3Lat
	 */
	public double getPoint3Lat() {
		return point3Lat;
	}

	/**
	 * Setter.
	 *
	 * @param point3Lat the point3Lat to set
	 */
	public void setPoint3Lat(double point3Lat) {
		this.point3Lat = point3Lat;
	}

	/**
	 * Getter.
	 *
	 * @return the point3Lon
	 */
	public double getPoint3Lon() {
		return point3Lon;
	}

	/**
	 * Setter.
	 *
	 * @param point3Lon the point3Lon to set
	 */
	public void setPoint3Lon(double point3Lon) {
		this.point3Lon = point3Lon;
	}

	/**
	 * Getter.
	 *
	 * @return the point4Lat
	 */
	public double getPoint4Lat() {
		return point4Lat;
	}

	/**
	 * Setter.
	 *
	 * @param point4Lat the point4Lat to set
	 */
	public void setPoint4Lat(double point4Lat) {
		this.point4Lat = point4Lat;
	}

	/**
	 * Getter.
	 *
	 * @return the point4Lon
	 */
	public double getPoint4Lon() {
		return point4Lon;
	}

	/**
	 * Setter.
	 *
	 * @param point4Lon the point4Lon to set
	 */
	public void setPoint4Lon(double point4Lon) {
		this.point4Lon = point4Lon;
	}

	/**
	 * Getter.
	 *
	 * @return the basePointLat
	 */
	public double getBasePointLat() {
		// The base point is stored independently of the four corner points; no relation between
		// them is enforced here.
		return basePointLat;
	}

	/**
	 * Setter.
	 *
	 * @param basePointLat the basePointLat to set
	 */
	public void setBasePointLat(double basePointLat) {
		this.basePointLat = basePointLat;
	}

	/**
	 * Getter.
	 *
	 * @return the basePointLon
	 */
	public double getBasePointLon() {
		return basePointLon;
	}

	/**
	 * Setter.
	 *
	 * @param basePointLon the basePointLon to set
	 */
	public void setBasePointLon(double basePointLon) {
		this.basePointLon = basePointLon;
	}
}
