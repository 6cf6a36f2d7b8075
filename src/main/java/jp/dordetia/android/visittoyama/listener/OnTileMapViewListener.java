package jp.dordetia.android.visittoyama.listener;

import android.graphics.PointF;

import java.util.List;

import jp.dordetia.android.visittoyama.vo.MapPointVo;

public interface OnTileMapViewListener {

	/**
	 * Reports a long press both as map coordinates and as screen coordinates, so the listener can
	 * place a view at the touch point.
	 */
	void onSingleLongPress(float mX, float mY, float mScreenX, float mScreenY);

	void onDoubleLongPress(float mX, float mY, PointF mCenterPx, PointF mSizePx);

	void onChangeFullScreenMode();

	void onRemoveDistanceView();

	void onMove(float dx, float dy, float mZoomLevel);

	void onZoom(float offsetX, float offsetY, float mZoomLevel);

	void onSelectSpot(int id);

	/**
	 * Receives the list of map points tied to the tapped marker.
	 */
	void onTapKoban(List<MapPointVo> mList);

}
