/*
 * Projects latitude/longitude onto the pixels of a map image whose four corners are given, plus
 * three simpler degree-based conversions. The constructor selects the Bessel ellipsoid and
 * plane-rectangular zone 9 through initWithIdx, projects the corners with toXY, and keeps
 * corner1's projected point, the corner1→corner2 and corner1→corner4 lengths and a rotation angle
 * for geoPointToPixel. The ellipsoid and zone sit in static fields shared by every instance and
 * read by toXY, calcAngle and pointToPoint, so initWithIdx must run first. convertLocalToGlobal2,
 * convertJPCoordinate and getAngle use the stored degree corners directly, without projection.
 */
package jp.dordetia.android.visittoyama.util;

import android.graphics.Point;
import android.graphics.PointF;

public class Conversion {
	
	private static final double M_PI = Math.PI;

	private int mMapWidth;
	private int mMapHeight;

	private PointD corner1;
	private PointD corner2;
	private PointD corner3;
	private PointD corner4;
	private int mMeterPerPixel;
	
	/**
	 * Each input point is read with y as latitude and x as longitude; the corners are stored
	 * swapped, so cornerN.x holds latitude and cornerN.y longitude.
	 */
	public Conversion(PointD p1, PointD p2, PointD p3, PointD p4, PointD center, int width, int height)
	{
		mMapWidth = width;
		mMapHeight = height;
		corner1 = new PointD(p1.y, p1.x);
		corner2 = new PointD(p2.y, p2.x);
		corner3 = new PointD(p3.y, p3.x);
		corner4 = new PointD(p4.y, p4.x);
		
		// Zone 9 becomes _idx 8, whose origin is 36.0° N, 139.8333° E; this must precede the toXY
		// calls below.
		initWithIdx(9, false);
		
		PointD p11 = toXY(p1.y, p1.x);
		PointD p22 = toXY(p2.y, p2.x);
		PointD p33 = toXY(p3.y, p3.x);
		PointD p44 = toXY(p4.y, p4.x);
		// Shifting every corner by corner1's projection makes corner1 the plane origin, which
		// geoPointToPixel repeats for each input point.
		p22.x -= p11.x;
		p22.y -= p11.y;
		p33.x -= p11.x;
		p33.y -= p11.y;
		p44.x -= p11.x;
		p44.y -= p11.y;
		mBasePoint = p11;
		
		PointD _opt = new PointD();
		_opt.x = 0;
		_opt.y = 0;
		_wid = pointToPoint(_opt, p22);
		_hei = pointToPoint(_opt, p44);
		
		_rad = calcAngle(_opt, p44);
		
		// If corner4 lies at angle θ from the origin, rotating by −θ−π/2 puts it on the negative y
		// axis; geoPointToPixel then negates y, so corner4 lands near pixel (0, hei).
		_rad = (_rad*-1) + (M_PI/-2);

		Coords c = new Coords();
		// Integer division: a distance of 2500 over 1000 pixels gives 2, and any distance shorter
		// than the width gives 0, which getMeterToPixel treats as its zero case.
		int d1 = (int) c.calcDistance(corner1, corner2);
		mMeterPerPixel = d1 / width;
	}
	
	/**
	 * Plane distance divided by scaleFactor, times 1 + (y1² + y1·y2 + y2²)/(6·r0²·m0²), where r0
	 * is derived from the zone origin's latitude; with pos1 at the origin only pos2.y² remains.
	 */
	private double pointToPoint(PointD pos1, PointD pos2){
	    double ret = 0;
	    double lat_0 = _lat0List[_idx];
	    double rad_lat_0 = M_PI * lat_0 / 180;
	    double r_0 = semiMajorAxis * Math.sqrt(1 - Math.pow(eccentricity, 2))
	    / (1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(rad_lat_0), 2));
	    ret = Math.sqrt(Math.pow(pos2.x - pos1.x, 2) + Math.pow(pos2.y - pos1.y, 2)) / scaleFactor
	    * (1 + 1 / (6 * Math.pow(r_0, 2) * Math.pow(scaleFactor, 2))
	    * (Math.pow(pos1.y, 2) + pos1.y * pos2.y + Math.pow(pos2.y, 2)));
	    	return ret;
	}
	
	// 定数など
	private static double[] _lat0List = {
			33.0,          // 系番号 1
			33.0,          // 系番号 2
			36.0,          // 系番号 3
			33.0,          // 系番号 4
			36.0,          // 系番号 5
			36.0,          // 系番号 6
			36.0,          // 系番号 7
			36.0,          // 系番号 8
			36.0,          // 系番号 9
			36.0,          // 系番号 10
			44.0,          // 系番号 11
			44.0,          // 系番号 12
			44.0,          // 系番号 13
			26.0,          // 系番号 14
			26.0,          // 系番号 15
			26.0,          // 系番号 16
			26.0,          // 系番号 17
			20.0,          // 系番号 18
			26.0           // 系番号 19
		};
	 
		/**
		 * Zone origin longitudes in degrees, indexed like _lat0List by _idx.
		 */
		private static double[] _lng0List = {
			129.5,         // 系番号 1
			131.0,         // 系番号 2
			132.1667,      // 系番号 3
			133.5,         // 系番号 4
			134.3333,      // 系番号 5
			136.0,         // 系番号 6
			137.1667,      // 系番号 7
			138.5,         // 系番号 8
			139.8333,      // 系番号 9
			140.8333,      // 系番号 10
			140.25,        // 系番号 11
			142.25,        // 系番号 12
			144.25,        // 系番号 13
			142.0,         // 系番号 14
			127.5,         // 系番号 15
			124.0,         // 系番号 16
			131.0,         // 系番号 17
			136.0,         // 系番号 18
			154.0          // 系番号 19
		};
	 
	private static double semiMajorAxis;// 楕円体の長半径
	private static double eccentricity;// 離心率
	private static double secondEccentricity;// 第2離心率
	private static double flattening;// 扁平率
	/**
	 * Zero-based; initWithIdx subtracts one from the zone number.
	 */
	private static int _idx; // 系番号
	private static double scaleFactor; // 縮尺係数



	/**
	 * Plane lengths corner1→corner2 and corner1→corner4; geoPointToPixel divides by them, so
	 * coinciding corners would make them zero.
	 */
	private double _wid = 0;
	private double _hei = 0;
	private double _rad = 0;
	private PointD mBasePoint;

	public Point geoPointToPixel(PointD LL) {
		return geoPointToPixel(LL.x, LL.y, mMapWidth, mMapHeight);
	}

	/**
	 * x is passed to toXY as latitude and y as longitude; corner1 always maps to pixel (0, 0), and
	 * the (int) casts truncate toward zero.
	 */
	public Point geoPointToPixel(double x, double y, float wid, float hei) 
	{
		PointD m = toXY(x, y);
		m.x = m.x - mBasePoint.x;
		m.y = m.y - mBasePoint.y;
		PointD pan = transPosition(m, _rad);
		
		int tx = (int)((pan.x * wid) / _wid);
		// Plane y grows northward while pixel y grows downward, hence the negation.
		int ty = (int)(-1*(pan.y * hei) / _hei);
		return new Point(tx, ty);
	}
	
	/// 入力点の平行移動と回転
	private PointD transPosition(PointD pos, double rad){
	    double x0 = 0;
	    double y0 = 0;
	    PointD ret = new PointD();
		// Counter-clockwise rotation by rad; with the pivot fixed at the origin nothing is
		// shifted. Example: rad = π/2 turns (1, 0) into (0, 1).
		ret.x = Math.cos(rad) * (pos.x - x0) + x0
	    - Math.sin(rad) * (pos.y - y0);
	    ret.y = Math.sin(rad) * (pos.x - x0) + y0
	    + Math.cos(rad) * (pos.y - y0);
	    return ret;
	}
	
	protected double calcAngle(PointD pos1, PointD pos2){
	    double lat_0 = _lat0List[_idx];
	    double rad_lat_0 = M_PI * lat_0 / 180;
	    double r_0 =
	    	semiMajorAxis * Math.sqrt(1 - Math.pow(eccentricity, 2))
	    	/ (1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(rad_lat_0), 2));
	    // Grid bearing from atan2, adjusted by t2 − t3, small terms built from coordinate products
	    // over m0²·r0².
	    double t1 = Math.atan2(pos2.y - pos1.y, pos2.x - pos1.x);
	    double t2 = 1 / (4 * Math.pow(scaleFactor, 2) * Math.pow(r_0, 2)) * (pos2.y + pos1.y) * (pos2.x - pos1.x);
	    double t3 = 1 / (12 * Math.pow(scaleFactor, 2) * Math.pow(r_0, 2)) * (pos2.x - pos1.x) * (pos2.y - pos1.y);
	    double ret = t1 + (t2 - t3);
	    	return ret;
	}

	public PointF convertLocalToGlobal2(PointF point) {
		// Affine blend: u = x/width walks corner1→corner2, v = y/height walks corner1→corner4;
		// pixel (width/2, 0) yields the midpoint of corner1 and corner2.
		float lon = (float) (corner1.x + (point.x / mMapWidth) * (corner2.x - corner1.x) + (point.y / mMapHeight) * (corner4.x - corner1.x));
		float lat = (float) (corner1.y + (point.x / mMapWidth) * (corner2.y - corner1.y) + (point.y / mMapHeight) * (corner4.y - corner1.y));
		return new PointF(lon, lat);
	}
	
	public Point convertJPCoordinate(PointD pt) {
		// Degrees are scaled by 3,600,000 (milliarcseconds); each component becomes the absolute
		// offset from corner1 as a fraction of the corner1→corner3 span, so points on either side
		// of corner1 map alike.
		double _mx = corner3.x * 3600 * 1000;
		double _my = corner3.y * 3600 * 1000;
		_mx -= corner1.x * 3600 * 1000;
		_my -= corner1.y * 3600 * 1000;
		_mx = Math.abs(_mx);
		_my = Math.abs(_my);
		double _ppx = pt.x * 3600 * 1000;
		double _ppy = pt.y * 3600 * 1000;
		_ppx -= corner1.x * 3600 * 1000;
		_ppy -= corner1.y * 3600 * 1000;
		_ppx = Math.abs(_ppx);
		_ppy = Math.abs(_ppy);

		double _W = mMapWidth;
		double _H = mMapHeight;
		double _nx = _ppx / _mx;
		double _ny = _ppy / _my;
		// The second component's fraction sets pixel x and the first's sets pixel y; a point
		// halfway in both gives (W/2, H/2).
		int x = (int)(_ny * _W);
		int y = (int)(_nx * _H);
		return new Point(x, y);
	}
	
	public int getAngle()
	{
		double lat1 = corner4.x;
		double lon1 = corner4.y;
		
		double lat2 = corner1.x;
		double lon2 = corner1.y;
		
		// atan2 of these terms is converted to whole degrees, truncated toward zero.
		double y = Math.cos(lon2*M_PI/180) * Math.sin(lat2*M_PI/180 - lat1*M_PI/180);
		double x = Math.cos(lon1*M_PI/180) * Math.sin(lon2*M_PI/180) - Math.sin(lon1*M_PI/180) *  Math.cos(lon2*M_PI/180) * Math.cos(lat2*M_PI/180 - lat1*M_PI/180);
		int ang0 = (int)(Math.atan2(y, x) * 180 / M_PI);

		// Example: −30 becomes 330, and (330 + 90) % 360 returns 60.
		if(ang0 < 0) ang0 += 360;
		
		return (ang0 + 90)%360;
	}

    public int getMeterToPixel(int nMeter)
    {
    	// Guards the division when the constructor's integer division produced 0; otherwise 500
    	// with 2 per pixel returns 250.
    	if(nMeter == 0 || mMeterPerPixel == 0)
    		return 0;
    	return nMeter/mMeterPerPixel;
    }
    
	/**
	 * Writes only static fields, so the last call decides the ellipsoid and zone for all
	 * instances.
	 */
	private void initWithIdx(int idx, Boolean bWgs) {
		if (bWgs) {
			// 世界測地系を選択
			semiMajorAxis = 6378137.0;
			flattening = 0.003352810681182319;
			} else {
			// 日本測地系を選択
			semiMajorAxis = 6377397.155;// 長半径
			flattening = 0.0033427731799399794; // 扁平率
			}
		eccentricity = Math.sqrt(2 * flattening - Math.pow(flattening, 2));// 離心率
		// Equals sqrt(e²/(1 − e²)), expressed through the flattening.
		secondEccentricity = Math.sqrt(2 / flattening - 1) / (1 / flattening - 1);// 第2離心率
		_idx = idx - 1;
		scaleFactor = 0.9999; // 縮尺係数
	}

	// 赤道から緯度rad_latまでの子午線弧長
	private double getArcLength(double rad_lat) {
		// Series expansion in eccentricity up to e¹⁶; the A coefficients below weight sin(2kφ)
		// terms, and φ = 0 returns 0.
		double alpha = 1 + 0.75 * Math.pow(eccentricity, 2) + 0.703125 * Math.pow(eccentricity, 4)
				+ 0.68359375 * Math.pow(eccentricity, 6) + 0.67291259765625
				* Math.pow(eccentricity, 8) + 0.6661834716796875
				* Math.pow(eccentricity, 10) + 0.6615571975708008
				* Math.pow(eccentricity, 12) + 0.65818190574646
				* Math.pow(eccentricity, 14) + 0.6556108826771379
				* Math.pow(eccentricity, 16);
		double beta = 0.75 * Math.pow(eccentricity, 2) + 0.9375 * Math.pow(eccentricity, 4)
				+ 1.025390625 * Math.pow(eccentricity, 6) + 1.07666015625
				* Math.pow(eccentricity, 8) + 1.1103057861328125
				* Math.pow(eccentricity, 10) + 1.1340980529785156
				* Math.pow(eccentricity, 12) + 1.151818335056305
				* Math.pow(eccentricity, 14) + 1.1655304580926895
				* Math.pow(eccentricity, 16);
		double gamma = 0.234375 * Math.pow(eccentricity, 4) + 0.41015625
				* Math.pow(eccentricity, 6) + 0.538330078125
				* Math.pow(eccentricity, 8) + 0.63446044921875
				* Math.pow(eccentricity, 10) + 0.7088112831115723
				* Math.pow(eccentricity, 12) + 0.7678788900375366
				* Math.pow(eccentricity, 14) + 0.8158713206648827
				* Math.pow(eccentricity, 16);
		double delta = 0.068359375 * Math.pow(eccentricity, 6) + 0.15380859375
				* Math.pow(eccentricity, 8) + 0.23792266845703125
				* Math.pow(eccentricity, 10) + 0.31502723693847656
				* Math.pow(eccentricity, 12) + 0.3839394450187683
				* Math.pow(eccentricity, 14) + 0.44502072036266327
				* Math.pow(eccentricity, 16);
		double epsilon = 0.01922607421875 * Math.pow(eccentricity, 8) + 0.0528717041015625
				* Math.pow(eccentricity, 10) + 0.09450817108154297
				* Math.pow(eccentricity, 12) + 0.13961434364318848
				* Math.pow(eccentricity, 14) + 0.1854253001511097
				* Math.pow(eccentricity, 16);
		double zeta = 0.00528717041015625 * Math.pow(eccentricity, 10) + 0.017183303833007812
				* Math.pow(eccentricity, 12) + 0.03490358591079712
				* Math.pow(eccentricity, 14) + 0.05705393850803375
				* Math.pow(eccentricity, 16);
		double eta = 0.0014319419860839844 * Math.pow(eccentricity, 12) + 0.005369782447814941
				* Math.pow(eccentricity, 14) + 0.012225843966007233
				* Math.pow(eccentricity, 16);
		double theta = 0.00038355588912963867 * Math.pow(eccentricity, 14) + 0.0016301125288009644
				* Math.pow(eccentricity, 16);
		double iota = 0.00010188203305006027 * Math.pow(eccentricity, 16);

		double A0 = semiMajorAxis * (1 - Math.pow(eccentricity, 2));
		double A2 = A0 * (-beta / 2);
		double A4 = A0 * (gamma / 4);
		double A6 = A0 * (-delta / 6);
		double A8 = A0 * (epsilon / 8);
		double A10 = A0 * (-zeta / 10);
		double A12 = A0 * (eta / 12);
		double A14 = A0 * (-theta / 14);
		double A16 = A0 * (iota / 16);

		double ret = A0 * alpha * rad_lat + Math.sin(2d * rad_lat) * A2
				+ Math.sin(4d * rad_lat) * A4 + Math.sin(6d * rad_lat) * A6
				+ Math.sin(8d * rad_lat) * A8 + Math.sin(10d * rad_lat) * A10
				+ Math.sin(12d * rad_lat) * A12 + Math.sin(14d * rad_lat) * A14
				+ Math.sin(16d * rad_lat) * A16;
		return ret;
	}
	
	// 緯度、経度(度単位)から平面直角座標へ変換 (y: 北方向, x: 東方向)
	private PointD toXY(double lat, double lng) {
		PointD ret = new PointD();
		// Gauss–Krüger series about the zone origin: ret.y (northing) is the meridian arc
		// difference plus even powers of the longitude difference, ret.x (easting) uses odd
		// powers, and the origin itself maps to (0, 0).
		double lat_0 = _lat0List[_idx], lng_0;
		
		lng_0 = _lng0List[_idx];
		double rad_lat = M_PI * lat / 180.0;
		double rad_lng = M_PI * lng / 180.0;
		double rad_lat_0 = M_PI * lat_0 / 180.0;
		double rad_lng_0 = M_PI * lng_0 / 180.0;
		double l0 = getArcLength(rad_lat_0);// 緯度rad_lat_0までの子午線弧長
		double l = getArcLength(rad_lat);// 緯度rad_latまでの子午線弧長
		double deltaLambda = rad_lng - rad_lng_0;
		// η² = e'²·cos²φ, reused in the higher-order terms.
		double eta2 = Math.pow(secondEccentricity, 2) * Math.pow(Math.cos(rad_lat), 2);// η²
		double t = Math.tan(rad_lat);
		double w = Math.sqrt(1 - Math.pow(eccentricity, 2) * Math.pow(Math.sin(rad_lat), 2));
		double N = semiMajorAxis / w;// 卯酉線曲率半径

		ret.y =
		
		        (l - l0 + (1d / 2d) * N * Math.pow(Math.cos(rad_lat), 2) * t * Math.pow(deltaLambda, 2)
		        + (1d / 24d) * N * Math.pow(Math.cos(rad_lat), 4) * t * (5 - Math.pow(t, 2) + 9 * eta2 + 4 * Math.pow(eta2, 2)) * Math.pow(deltaLambda, 4)
		        - (1d / 720d) * N * Math.pow(Math.cos(rad_lat), 6) * t * (-61 + 58 * Math.pow(t, 2) - Math.pow(t, 4) - 270 * eta2 + 330 * Math.pow(t, 2) * eta2)
		        * Math.pow(deltaLambda, 6)
		        - (1d / 40320d) * N * Math.pow(Math.cos(rad_lat), 8) * t * (-1385 + 3111 * Math.pow(t, 2) - 543 * Math.pow(t, 4) + Math.pow(t, 6)) * Math.pow(deltaLambda, 8))
		        * scaleFactor;
		
		ret.x =
			(N * Math.cos(rad_lat) * deltaLambda
			- (1d / 6d) * N * Math.pow(Math.cos(rad_lat), 3) * (-1 + Math.pow(t, 2) - eta2) * Math.pow(deltaLambda, 3)
			- (1d / 120d) * N * Math.pow(Math.cos(rad_lat), 5) * (-5 + 18 * Math.pow(t, 2) - Math.pow(t, 4) - 14 * eta2 + 58 * Math.pow(t, 2) * eta2) * Math.pow(deltaLambda, 5)
			- (1d / 5040d) * N * Math.pow(Math.cos(rad_lat), 7) * (-61 + 479 * Math.pow(t, 2) - 179 * Math.pow(t, 4) + Math.pow(t, 6)) * Math.pow(deltaLambda, 7))
			* scaleFactor;
		
		return ret;
	}
	
}
