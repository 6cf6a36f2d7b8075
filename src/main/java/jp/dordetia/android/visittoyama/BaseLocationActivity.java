/*
 * Base screen that tracks the device position while it is in the foreground, starting from
 * coordinates handed over in the launching Intent. It registers itself as a listener on every
 * enabled provider in onResume and removes itself in onPause. On each update it stores in
 * mPresentLL whichever last-known fix Util.getBetterLocation picks from GPS and network.
 * Subclasses read mPresentLL and mIsLocated to learn the current position and whether one has been
 * obtained.
 */
package jp.dordetia.android.visittoyama;

import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.util.Util;

/**
 * 位置情報を利用するActivity各種の基底クラス<br>
 * 各種共通処理をまとめる<br>
 * 
 */
public class BaseLocationActivity extends BaseActivity implements LocationListener {

    /** LocationManager */
    protected LocationManager mLocationManager;
    /** 現在の緯度経度 */
    protected PointD mPresentLL = new PointD(0.0, 0.0);

    /**
     * True once a position is known, either from non-zero Intent extras or from a location update;
     * nothing here resets it to false.
     */
    protected boolean mIsLocated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // LocationManagerを生成.
        this.mLocationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);

        // インテントから位置情報取得
        // 更新できなかった場合は前のアクティビティから渡された位置情報を利用
        Intent intent = this.getIntent();
        // mPresentLL holds latitude in x and longitude in y; missing extras default to 0.
        this.mPresentLL.set(intent.getDoubleExtra("Latitude", 0), intent.getDoubleExtra("Longitude", 0));
        // Both coordinates must be non-zero, so latitude 36.7 with longitude 0 still counts as not
        // located.
        if (this.mPresentLL.x != 0 && this.mPresentLL.y != 0) {
            this.mIsLocated = true;
        }
    }

    /**
     * ロケーションイベント発行開始<br>
     * GPS、NETのうち有効なものをそれぞれ登録する
     */
    private void registLocationListener() {
        // Zero minimum time and distance ask for every update the provider delivers; if neither
        // provider is enabled, no listener is registered at all.
        if (this.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // GPSから現在位置を取得
            this.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);

        }
        if (this.mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            // ネットワークから現在位置を取得
            this.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    /**
     * ロケーションイベント発行終了
     */
    private void unregistLocationListener() {
        this.mLocationManager.removeUpdates(this);
    }

    /**
     * 位置情報の変化を受け取る<br>
     * GPSが有効な場合のみ、GPSとNETの最終位置のうち良い方を現在位置とする
     */
    @Override
    public void onLocationChanged(Location location) {
        // The passed Location is not used; when GPS is disabled the update is dropped, so a device
        // with only the network provider keeps the Intent position.
        if (this.mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            Location gps = this.mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = this.mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            Location bestLocation = Util.getBetterLocation(gps, network);
            // A null result leaves both the stored position and the located flag untouched.
            if (bestLocation != null) {
                this.mIsLocated = true;
                this.mPresentLL.set(bestLocation.getLatitude(), bestLocation.getLongitude());
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.unregistLocationListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registLocationListener();
    }
}
