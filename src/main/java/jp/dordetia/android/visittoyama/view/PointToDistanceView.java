/*
 * Overlay for measuring between two markers. It draws a line joining them and a bitmap at the
 * midpoint showing the distance. A touch that starts within 30 px of a marker chooses what to
 * drag: one marker, or both when two fingers rest on different markers. A touch anywhere else asks
 * the listener to remove the view. Each move writes into the PointF objects passed to the
 * constructor, so the caller sees the changes. On each draw, both screen points are turned into
 * map-local coordinates: divide by mScale, then subtract the offset. They are then converted
 * through Conversion before Util formats the distance text.
 */
package jp.dordetia.android.visittoyama.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.listener.OnTileMapViewListener;
import jp.dordetia.android.visittoyama.util.Conversion;
import jp.dordetia.android.visittoyama.util.Util;

/**
 * 距離計算する2点間の地点を設定するView。
 *
 */
public class PointToDistanceView extends View {

	/**
	 * Values of mMoveItem, set in checkXY and read on ACTION_MOVE.
	 */
	private static final int POINT_1 = 0;
	private static final int POINT_2 = 1;
	private static final int POINT_BOTH = 2;
	/**
	 * Half the side of the square hit box around each marker.
	 */
	private static final int POINT_RANGE_PX = 30;
	private static final int POINT_LINE_WIDTH = 5;

	private int mMoveItem;
	private PointF mPoint1;
	private PointF mPoint2;
	private float mOffsetX;
	private float mOffsetY;
	private float mScale;
	private Paint mPaintLine;
	private Paint mPaintText;
	private Bitmap mPointIcon;
	private Bitmap mBackground;
	private PointF mGpsPoint1;
	private PointF mGpsPoint2;

	private OnTileMapViewListener mTileMapViewListener;
	private Conversion mConversion;

	/**
	 * コンストラクタ.
	 * @param context
	 * @param point1
	 * @param point2
	 */
	public PointToDistanceView(Context context, PointF point1, PointF point2
						, float offsetX, float offsetY, Conversion conversion, float scale) {
		super(context);
		setFocusable(true);
		mPoint1 = point1;
		mPoint2 = point2;
		mOffsetX = offsetX;
		mOffsetY = offsetY;
		mConversion = conversion;
		mScale = scale;

		Resources resources = context.getResources();
		mPointIcon = BitmapFactory.decodeResource(resources, R.drawable.map_icon_distance_point);
		mBackground = BitmapFactory.decodeResource(resources, R.drawable.map_icon_distance_background);

		mGpsPoint1 = new PointF();
		mGpsPoint2 = new PointF();

		mPaintLine = new Paint();
		mPaintLine.setColor(resources.getColor(R.color.calc_distance_line));
		mPaintLine.setStrokeWidth(POINT_LINE_WIDTH);
		mPaintLine.setTextSize(26);
		mPaintLine.setAntiAlias(true);

		mPaintText = new Paint();
		mPaintText.setColor(Color.WHITE);
		mPaintText.setStrokeWidth(POINT_LINE_WIDTH);
		mPaintText.setTextSize(26);
		mPaintText.setAntiAlias(true);
	}

	/**
	 * 距離計算Viewを削除するためのリスナ。
	 */
	public void setOnMapMovedListener(OnTileMapViewListener listener) {
		mTileMapViewListener = listener;
	}

	/* (非 Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP
		// match for any finger.
		switch(event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// The (0,0) second point only matters for the two-finger test. If both marker boxes
			// contain the touch, the later check wins and POINT_2 is dragged.
			if(checkXY(new PointF(event.getX(), event.getY()), new PointF(0, 0))) {
				invalidate();
			} else {
				// setOnMapMovedListener must have been called before a touch can reach here.
				mTileMapViewListener.onRemoveDistanceView();
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:					// 2点の片方を押下
			if(checkXY(new PointF(event.getX(0), event.getY(0))
							, new PointF(event.getX(1), event.getY(1)))) {
				invalidate();
			} else {
				mTileMapViewListener.onRemoveDistanceView();
			}
			break;
		case MotionEvent.ACTION_MOVE: // タッチ移動イベント
			// A drag changes things only when the pointer count matches the mode chosen at
			// touch-down. A second finger dragging in single mode just redraws.
			if(mMoveItem == POINT_1 && event.getPointerCount() == 1) {
				mPoint1.set(event.getX(), event.getY());
			} else if(mMoveItem == POINT_2 && event.getPointerCount() == 1) {
				mPoint2.set(event.getX(), event.getY());
			} else if(mMoveItem == POINT_BOTH && event.getPointerCount() == 2) {
				// Finds which finger is on point 1 by testing finger 0 against the current marker
				// positions. This works while each finger stays within 30 px of its marker between
				// events. checkPoint falls back to POINT_1 when finger 0 is in neither box.
				if(checkPoint(new PointF(event.getX(0), event.getY(0))) == POINT_1) {
					mPoint1.set(event.getX(0), event.getY(0));
					mPoint2.set(event.getX(1), event.getY(1));
				} else {
					mPoint1.set(event.getX(1), event.getY(1));
					mPoint2.set(event.getX(0), event.getY(0));
				}
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP: // これ以降ボインタなし
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP: 				// 片方のポインタが離れた
			invalidate();
			break;
		}
		return true;
	}

	/* (非 Javadoc)
	 * @see android.view.View#onDraw(android.graphics.Canvas)
	 */
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Example: offset (100,50), scale 2 and screen (300,200) give local (-100+150, -50+100) =
		// (50,50).
		mGpsPoint1.set(mConversion.convertLocalToGlobal2(
				new PointF(-1 * mOffsetX + mPoint1.x / mScale
				, -1 * mOffsetY + mPoint1.y / mScale)));
		mGpsPoint2.set(mConversion.convertLocalToGlobal2(
				new PointF(-1 * mOffsetX + mPoint2.x / mScale
						, -1 * mOffsetY + mPoint2.y / mScale)));

		canvas.drawLine(mPoint1.x, mPoint1.y, mPoint2.x, mPoint2.y, mPaintLine);
		// The background bitmap is centred on the line's midpoint.
		canvas.drawBitmap(mBackground, (mPoint1.x + mPoint2.x) / 2 - mBackground.getWidth() / 2
				, (mPoint1.y + mPoint2.y) / 2 - mBackground.getHeight() / 2, mPaintLine);
		// Each converted point's x and y are swapped before Util gets them. The text starts a
		// third of the bitmap width left of the midpoint and a quarter of its height below it.
		canvas.drawText(Util.getDistanceString(new PointF(mGpsPoint1.y, mGpsPoint1.x)
				, new PointF(mGpsPoint2.y, mGpsPoint2.x))
			, (mPoint1.x + mPoint2.x) / 2 - mBackground.getWidth() / 3
			, (mPoint1.y + mPoint2.y) / 2 + mBackground.getHeight() / 4, mPaintText);

		// Each marker icon is centred on its point. A null Paint draws the bitmap unfiltered.
		canvas.drawBitmap(mPointIcon, mPoint1.x - mPointIcon.getWidth() / 2
				, mPoint1.y - mPointIcon.getHeight() / 2, null);
		canvas.drawBitmap(mPointIcon, mPoint2.x - mPointIcon.getWidth() / 2
				, mPoint2.y - mPointIcon.getHeight() / 2, null);
	}

	/**
	 * タッチ座標が移動ポイントを選択しているかチェック。
	 * @param touchPoint1
	 * @param touchPoint2
	 * @return
	 */
	private boolean checkXY(PointF touchPoint1, PointF touchPoint2) {
		// Three separate checks, each able to overwrite mMoveItem, so the last match wins. Since
		// && binds tighter than ||, the third test means: (finger 1 on point 1 and finger 2 on
		// point 2) or (finger 2 on point 1 and finger 1 on point 2).
		boolean result = false;
		// ポイント１をさぐる
		if((touchPoint1.x >= mPoint1.x - POINT_RANGE_PX && touchPoint1.x <= mPoint1.x + POINT_RANGE_PX)
				&& (touchPoint1.y >= mPoint1.y - POINT_RANGE_PX
						&& touchPoint1.y <= mPoint1.y + POINT_RANGE_PX)) {
			mMoveItem = POINT_1;
			result = true;
		}
		// ポイント２をさぐる
		if((touchPoint1.x >= mPoint2.x - POINT_RANGE_PX && touchPoint1.x <= mPoint2.x + POINT_RANGE_PX)
				&& (touchPoint1.y >= mPoint2.y - POINT_RANGE_PX
						&& touchPoint1.y <= mPoint2.y + POINT_RANGE_PX)) {
			mMoveItem = POINT_2;
			result = true;
		}
		// ポイント１２をさぐる
		if(((touchPoint1.x >= mPoint1.x - POINT_RANGE_PX) && (touchPoint1.x <= mPoint1.x + POINT_RANGE_PX))
				&& ((touchPoint1.y >= mPoint1.y - POINT_RANGE_PX)
						&& (touchPoint1.y <= mPoint1.y + POINT_RANGE_PX))
				&& ((touchPoint2.x >= mPoint2.x - POINT_RANGE_PX)
						&& (touchPoint2.x <= mPoint2.x + POINT_RANGE_PX))
		        && ((touchPoint2.y >= mPoint2.y - POINT_RANGE_PX)
				        && (touchPoint2.y <= mPoint2.y + POINT_RANGE_PX))
				|| ((touchPoint2.x >= mPoint1.x - POINT_RANGE_PX)
						&& (touchPoint2.x <= mPoint1.x + POINT_RANGE_PX))
				&& ((touchPoint2.y >= mPoint1.y - POINT_RANGE_PX)
				        && (touchPoint2.y <= mPoint1.y + POINT_RANGE_PX))
   				&& ((touchPoint1.x >= mPoint2.x - POINT_RANGE_PX)
						&& (touchPoint1.x <= mPoint2.x + POINT_RANGE_PX))
				&& ((touchPoint1.y >= mPoint2.y - POINT_RANGE_PX)
				        && (touchPoint1.y <= mPoint2.y + POINT_RANGE_PX))) {
			mMoveItem = POINT_BOTH;
			result = true;
		}
		return result;
	}

	/**
	 * タッチ座標がポイント１かポイント２かチェック。
	 * @param touchPoint1
	 * @return
	 */
	private int checkPoint(PointF touchPoint1) {
		// Returns POINT_1 when neither box contains the point. Point 1 is tested first, so
		// overlapping boxes also give POINT_1.
		int result = POINT_1;
		// ポイント１をさぐる
		if((touchPoint1.x >= mPoint1.x - POINT_RANGE_PX
						&& touchPoint1.x <= mPoint1.x + POINT_RANGE_PX)
				&& (touchPoint1.y >= mPoint1.y - POINT_RANGE_PX
						&& touchPoint1.y <= mPoint1.y + POINT_RANGE_PX)) {
			result = POINT_1;
		}
		// ポイント２をさぐる
		else if((touchPoint1.x >= mPoint2.x - POINT_RANGE_PX
						&& touchPoint1.x <= mPoint2.x + POINT_RANGE_PX)
				&& (touchPoint1.y >= mPoint2.y - POINT_RANGE_PX
						&& touchPoint1.y <= mPoint2.y + POINT_RANGE_PX)) {
			result = POINT_2;
		}
		return result;
	}
}
