package jp.dordetia.android.visittoyama.listener;

import android.graphics.PointF;

import java.util.List;

import jp.dordetia.android.visittoyama.vo.MapPointVo;

public interface OnTileMapViewListener {

	/**
	 * Reports a long press both as the map offset and as screen coordinates, so the listener can
	 * place a view at the touch point.
	 */
	void onSingleLongPress(float offsetX, float offsetY, float localX, float localY);

	void onDoubleLongPress(float offsetX, float offsetY, PointF point1, PointF point2);

	void onChangeFullScreenMode();

	void onRemoveDistanceView();

	void onMove(float offsetX, float offsetY, float scale);

	void onZoom(float offsetX, float offsetY, float scale);

	void onSelectSpot(int id);

	/**
	 * Receives the list of map points tied to the tapped marker.
	 */
	void onTapKoban(List<MapPointVo> list);

}
