/*
 * Base for a scrollable, zoomable tile map drawn on a SurfaceView. The shared state is mScale plus
 * mOffset, the map's position relative to the view, which in bounds lies between getMaxOffset and
 * 0 on each axis. onTouchEvent runs a mode machine: a touch first enters a tentative mode and
 * becomes active only once the finger or fingers pass a distance threshold. Active drags call
 * setMove and active pinches call setZoom. On release, the gesture turns into an inertia,
 * snap-back or scale-correction animation held in AnimationCalc objects. Those animations advance
 * only when animateMove and animateZoom are called.
 */
package jp.dordetia.android.visittoyama.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import jp.dordetia.android.visittoyama.util.AnimationCalc;
import jp.dordetia.android.visittoyama.util.EaseUtil;
import jp.dordetia.android.visittoyama.util.MapUtil;
import jp.dordetia.android.visittoyama.util.TileProvider;

public abstract class BaseTileMapView extends SurfaceView implements SurfaceHolder.Callback {

	protected abstract void doDraw();

	protected abstract void drawMap(Canvas canvas, float scale, Point offset);

	public abstract void update();

	/**
	 * Distance in touch pixels a single finger must travel before a drag starts panning.
	 */
	private static final int MOVE_REACT_SIZE = 20;
	/**
	 * Distance either pinching finger must travel before the pinch starts zooming.
	 */
	private static final int ZOOM_REACT_SIZE = 50;
	/**
	 * A requested move shorter than this, whose target is still in bounds, is not animated.
	 */
	private static final int INERTIA_MOVE_MIN = 50;
	protected static final float DEFAULT_SCALE = 1.0F;
	/**
	 * While the map is dragged past an edge, half of each outward step is taken back, so the map
	 * follows the finger at half speed.
	 */
	private static final float OFFSET_OUT_BOUNDS_MOVE_RATIO = 0.5f;
	/**
	 * Pinching down to this scale or below ends the gesture at once.
	 */
	private static final float DEFAULT_MINIMUM_BOUND_SCALE = 0.6F;
	private static final int ANIMATE_MOVE_MILISEC = 500;
	private static final int ANIMATE_MOVE_INERTIA_MILISEC = 2000;
	private static final int ANIMATE_MOVE_ADJUST_MILISEC = 300;
	/**
	 * Inertia throws the map ten times the last drag step.
	 */
	private static final int ANIMATE_MOVE_INERTIA_RATIO = 10;
	/**
	 * Scales are animated as integers scaled by this factor, so 1.5 becomes 150000000; a scale
	 * must stay below about 21.47 to fit in an int.
	 */
	private static final int ANIMATION_ZOOM_SCALE_UNIT = 100000000;
	private static final int ANIMATE_ZOOM_MILISEC = 300;

	// 操作モード
	private static final int MODE_NONE = 0;
	/**
	 * Modes 1 and 2 are tentative (finger down, threshold not yet passed); 5 and 6 are the
	 * matching active modes.
	 */
	private static final int MODE_SINGLE_TOUCH = 1;
	private static final int MODE_DOUBLE_TOUCH = 2;
	private static final int MODE_SINGLE_TOUCH_ACTIVE = 5;
	private static final int MODE_DOUBLE_TOUCH_ACTIVE = 6;

	protected float mScale = DEFAULT_SCALE;
	protected float mMinScale;
	protected float mMaxScale;

	protected Point mOffset = new Point(0, 0);

	protected int mAllMapWidth;
	protected int mAllMapHeight;
	protected int mTileMapHeight;
	protected int mTileMapWidth;

	protected Point mSingleTapStartPos = new Point(0, 0);
	/**
	 * Holds the previous move sample, so setMove works in per-event deltas instead of the total
	 * distance from the touch-down point.
	 */
	private Point mSingleTapBeforeMovePos = new Point(0, 0);
	protected Point mSingleTapMovePos = new Point(0, 0);
	// 指計測用
	protected Point mDoubleTapStartPos1;
	protected Point mDoubleTapStartPos2;
	protected Point mDoubleTapMovePos1;
	protected Point mDoubleTapMovePos2;
	/**
	 * The scale and offset captured at pinch start; zoom is computed from them, not built up event
	 * by event.
	 */
	private float mDoubleTapStartScale = 0;
	private Point mDoubleTapStartOffset = new Point(0, 0);

	protected float mDefaultScale = DEFAULT_SCALE;

	protected AnimationCalc mAnimationMoveX = new AnimationCalc(EaseUtil.EaseType.Out);
	protected AnimationCalc mAnimationMoveY = new AnimationCalc(EaseUtil.EaseType.Out);
	protected AnimationCalc mAnimationZoom = new AnimationCalc(EaseUtil.EaseType.Out);
	// ピンチ(ズーム)アニメーション開始時にどのくらい平行移動すべきかのオフセット
	private Point mAnimationZoomAdjustOffset = new Point(0, 0);

	// タイルプロバイダー
	protected TileProvider mTileProvider;

	protected int mOperationMode = MODE_NONE;

	/**
	 * 特定のxmlレイアウトを使用せず、コード内でインスタンスを生成する場合のコンストラクタ
	 *
	 * @param context
	 */
	public BaseTileMapView(Context context) {

		// 処理なし
		super(context);
	}

	/**
	 * 簡単なxml属性を使用してレイアウトされるの場合コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 */
	public BaseTileMapView(Context context, AttributeSet attrs) {

		// 処理なし
		super(context, attrs);
	}

	/**
	 * 複雑なxmlsytle属性を使用してレイアウトされる場合コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public BaseTileMapView(Context context, AttributeSet attrs, int defStyle) {

		// 処理なし
		super(context, attrs, defStyle);
	}

	public float getScale() {

		return mScale;
	}

	public Point getOffset() {

		return mOffset;
	}

	protected void setOffset(Point point) {

		mOffset.set(point.x, point.y);
	}

	/**
	 * Inverse of moveToPoint: subtracts the offset and adds half the view size, passed through
	 * MapUtil.getMapScaleValue at the current scale, to get the map point at the view's center.
	 */
	public Point getDisplayCenterPos() {

		int x = -mOffset.x + MapUtil.getMapScaleValue(getWidth() / 2, mScale);
		int y = -mOffset.y + MapUtil.getMapScaleValue(getHeight() / 2, mScale);

		return new Point(x, y);
	}

	public void cacheRelease() {

		mTileProvider.cacheRelease();
	}

	public void moveToPoint(Point goalPos) {

		// This is the shift that puts goalPos at the view center; isAdjust is false, so the target
		// is not clamped and the move is never dropped as too short.
		int moveX = -goalPos.x + MapUtil.getMapScaleValue(getWidth() / 2, mScale) - mOffset.x;
		int moveY = -goalPos.y + MapUtil.getMapScaleValue(getHeight() / 2, mScale) - mOffset.y;

		this.setAnimateMoveTo(new Point(moveX, moveY));

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean ret = true;

		// Masking removes the pointer index, so POINTER_DOWN and POINTER_UP are recognised
		// whichever finger triggers them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {

		case MotionEvent.ACTION_DOWN:
			// A new touch halts any pan animation, so the finger takes over from inertia or
			// snap-back.
			this.stopAnimateMove();
			this.setSingleTapPos(event, true);
			this.setOperationMode(MODE_SINGLE_TOUCH);
			break;

		case MotionEvent.ACTION_POINTER_DOWN:
			this.setDoubleTapPos(event, true);
			setOperationMode(MODE_DOUBLE_TOUCH);
			break;

		// Lifting either of two fingers ends the whole gesture; the finger left down does not pan
		// until a new touch starts.
		case MotionEvent.ACTION_POINTER_UP:
			switch (mOperationMode) {
			case MODE_DOUBLE_TOUCH_ACTIVE:
				setZoom(true);
				break;
			}

			setOperationMode(MODE_NONE);
			break;

		case MotionEvent.ACTION_UP:
			switch (mOperationMode) {
			case MODE_SINGLE_TOUCH_ACTIVE:
				setMove(true);
				break;
			}

			// Runs after setMove(true), so a snap-back starts only when no inertia animation was
			// just started.
			this.setAnimateMoveAdjust();

			setOperationMode(MODE_NONE);
			break;

		case MotionEvent.ACTION_MOVE:
			switch (mOperationMode) {
			case MODE_SINGLE_TOUCH:
				this.setSingleTapPos(event, false);
				if (this.isReactMove()) {
					// Resetting the start to the current point means the first 20 pixels of travel
					// are not applied as a sudden jump.
					this.setSingleTapPos(event, true);
					this.setOperationMode(MODE_SINGLE_TOUCH_ACTIVE);
				}

				break;
			case MODE_SINGLE_TOUCH_ACTIVE:
				this.setSingleTapPos(event, false);
				this.setMove(false);

				break;
			case MODE_DOUBLE_TOUCH:
				this.setDoubleTapPos(event, false);
				if (this.isReactZoom()) {
					// Resetting here also captures the current scale and offset, so the zoom ratio
					// starts at 1 from the moment the pinch activates.
					this.setDoubleTapPos(event, true);
					this.setOperationMode(MODE_DOUBLE_TOUCH_ACTIVE);
				}

				break;
			case MODE_DOUBLE_TOUCH_ACTIVE:
				this.setDoubleTapPos(event, false);
				this.setZoom(false);

				break;
			}

			break;

		default:
			ret = super.onTouchEvent(event);

			break;

		}

		return ret;
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// 処理なし
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// 処理なし
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 処理なし
	}

	/**
	 * マップ情報収集に使用する最大オフセットを取得
	 *
	 * @return
	 */
	protected Point getMaxOffset() {

		return this.getMaxOffset(mScale);
	}

	/**
	 * Most negative allowed offset, the map size minus the view size converted by
	 * MapUtil.getMapScaleValue, negated. A map 2000 wide with a converted view width of 500 gives
	 * -1500.
	 */
	protected Point getMaxOffset(float scale) {

		int x = -(mAllMapWidth - MapUtil.getMapScaleValue(getWidth(), scale));
		int y = -(mAllMapHeight - MapUtil.getMapScaleValue(getHeight(), scale));

		return new Point(x, y);
	}

	/**
	 * キーからタイル画像を取得
	 *
	 * @param key
	 * @return
	 */
	protected Bitmap getTileBitmap(String key) {

		return mTileProvider.getTileBitmap(key);
	}

	protected void setScale(float scale) {

		mScale = scale;
	}

	/**
	 * Clamps to the allowed range; with a minimum of 0.8, a scale of 0.5 becomes 0.8.
	 */
	protected float getAdjustScale() {

		float ret = mScale;

		if (mScale < mMinScale) {
			ret = mMinScale;
		} else if (mScale > mMaxScale) {
			ret = mMaxScale;
		}

		return ret;
	}

	protected void setOperationMode(int mode) {

		mOperationMode = mode;
	}

	protected boolean isReactMove() {

		return MapUtil.get2PointDistance(mSingleTapStartPos, mSingleTapMovePos) > MOVE_REACT_SIZE;
	}

	protected boolean isReactZoom() {

		return MapUtil.get2PointDistance(mDoubleTapStartPos1, mDoubleTapMovePos1) > ZOOM_REACT_SIZE
			|| MapUtil.get2PointDistance(mDoubleTapStartPos2, mDoubleTapMovePos2) > ZOOM_REACT_SIZE;
	}

	protected void setSingleTapPos(MotionEvent event, boolean isStart) {

		if (isStart) {
			mSingleTapStartPos.set((int) event.getX(), (int) event.getY());
			mSingleTapMovePos.set(mSingleTapStartPos.x, mSingleTapStartPos.y);
		} else {
			mSingleTapBeforeMovePos.set(mSingleTapMovePos.x, mSingleTapMovePos.y);
			mSingleTapMovePos.set((int) event.getX(), (int) event.getY());
		}
	}

	protected void setDoubleTapPos(MotionEvent event, boolean isStart) {

		// Coordinates for the second finger are read only when the event has at least two
		// pointers; otherwise the earlier values stay.
		boolean hasSecondTouchInput = event.getPointerCount() > 1;

		if (isStart) {
			mDoubleTapStartPos1 = new Point((int) event.getX(0), (int) event.getY(0));
			if (hasSecondTouchInput) {
				mDoubleTapStartPos2 = new Point((int) event.getX(1), (int) event.getY(1));
			}

			mDoubleTapStartOffset.set(mOffset.x, mOffset.y);
			mDoubleTapStartScale = mScale;
		}

		try {
			// If reading a pointer fails, that position falls back to (0, 0).
			mDoubleTapMovePos1 = new Point((int) event.getX(0), (int) event.getY(0));
		} catch (IllegalArgumentException ex) {
			mDoubleTapMovePos1 = new Point();
		}

		if (hasSecondTouchInput) {
			try {
				mDoubleTapMovePos2 = new Point((int) event.getX(1), (int) event.getY(1));
			} catch (IllegalArgumentException ex) {
				mDoubleTapMovePos2 = new Point();
			}
		}

	}

	/**
	 * Uses only the delta between the last two samples; a finger that moved 12 px right shifts the
	 * offset by 12 px converted with MapUtil.getMapScaleValue at the current scale.
	 */
	protected void setMove(boolean isFinish) {

		int moveX = mSingleTapMovePos.x - mSingleTapBeforeMovePos.x;
		int moveY = mSingleTapMovePos.y - mSingleTapBeforeMovePos.y;

		int x = mOffset.x + MapUtil.getMapScaleValue(moveX, mScale);
		int y = mOffset.y + MapUtil.getMapScaleValue(moveY, mScale);

		// On release the last step was already applied by the last move, so only the inertia uses it.
		if (!isFinish) this.setOffset(this.getMoveAdjustOffset(new Point(x, y), new Point(moveX, moveY)));

		if (isFinish) {
			this.setAnimateMoveInertia(new Point(moveX, moveY));
		}

	}

	protected boolean isInBoundsOffset(Point offset) {

		return this.isInBoundsOffset(offset, mScale);
	}

	protected boolean isInBoundsOffset(Point offset, float scale) {

		Point adjustMove = this.getAdjustOffset(offset, scale);

		return (adjustMove.x == offset.x && adjustMove.y == offset.y);
	}

	protected Point getAdjustOffset(Point offset) {

		return this.getAdjustOffset(offset, mScale);
	}

	/**
	 * Clamps each axis to the range from maxOffset to 0. With maxOffset.x of -1500, an x of 30
	 * becomes 0 and -1600 becomes -1500. If the map is narrower than the view, maxOffset.x is
	 * positive and the second check wins.
	 */
	protected Point getAdjustOffset(Point offset, float scale) {

		Point ret = new Point(offset.x, offset.y);
		Point maxOffset = getMaxOffset(scale);

		if (offset.x > 0) {
			ret.x = 0;
		}

		if (offset.x < maxOffset.x) {
			ret.x = maxOffset.x;
		}

		if (offset.y > 0) {
			ret.y = 0;
		}

		if (offset.y < maxOffset.y) {
			ret.y = maxOffset.y;
		}

		return ret;
	}

	/**
	 * Only steps that push further out past an edge are damped; a step back toward the valid range
	 * passes at full size, so the map can be dragged back freely.
	 */
	protected Point getMoveAdjustOffset(Point offset, Point moveStep) {

		Point ret = new Point(offset.x, offset.y);
		Point maxOffset = this.getMaxOffset();

		if ((ret.x > 0 && moveStep.x > 0) || (ret.x < maxOffset.x && moveStep.x < 0)) {
			ret.x -= (int) (MapUtil.getMapScaleValue(moveStep.x, mScale) * OFFSET_OUT_BOUNDS_MOVE_RATIO);
		}

		if ((ret.y > 0 && moveStep.y > 0) || (ret.y < maxOffset.y && moveStep.y < 0)) {
			ret.y -= (int) (MapUtil.getMapScaleValue(moveStep.y, mScale) * OFFSET_OUT_BOUNDS_MOVE_RATIO);
		}

		return ret;
	}

	/**
	 * The scale is the start scale times the ratio of current to starting finger distance; fingers
	 * going from 200 to 300 px apart at start scale 1.0 give 1.5.
	 */
	protected void setZoom(boolean isFinish) {

		float pinchStartDistance = MapUtil.get2PointDistance(mDoubleTapStartPos1, mDoubleTapStartPos2);
		float pinchMoveDistance = MapUtil.get2PointDistance(mDoubleTapMovePos1, mDoubleTapMovePos2);

		this.setScale(mDoubleTapStartScale * (pinchMoveDistance / pinchStartDistance));

		Point offset = this.getDoubleTapOffset(mScale);
		this.setOffset(offset);

		// Ending sets the mode to none, so later move events are ignored until a new touch. A
		// scale outside the min–max range is first animated back into it.
		if (isFinish || mScale <= DEFAULT_MINIMUM_BOUND_SCALE) {
			float adjustScale = this.getAdjustScale();
			if (mScale != adjustScale) {
				this.setAnimateZoom(adjustScale);
			}

			this.setOperationMode(MODE_NONE);
		}

	}

	protected Point getDoubleTapOffset() {

		return this.getDoubleTapOffset(mScale);
	}

	/**
	 * Uses the starting midpoint, not the current one, so the map point under it stays put. The
	 * offset loses the midpoint at the start scale and gains it at the new scale, and two-finger
	 * movement never pans.
	 */
	protected Point getDoubleTapOffset(float scale) {

		Point pinchMidPoint = MapUtil.get2PointMidPos(mDoubleTapStartPos1, mDoubleTapStartPos2);

		// ズーム開始時のオフセットからピンチ位置を基準位置としたオフセットへ変換
		int x = mDoubleTapStartOffset.x;
		x -= MapUtil.getMapScaleValue(pinchMidPoint.x, mDoubleTapStartScale);
		x += MapUtil.getMapScaleValue(pinchMidPoint.x, scale);

		int y = mDoubleTapStartOffset.y;
		y -= MapUtil.getMapScaleValue(pinchMidPoint.y, mDoubleTapStartScale);
		y += MapUtil.getMapScaleValue(pinchMidPoint.y, scale);

		return new Point(x, y);
	}

	protected void setAnimateMoveTo(Point movePos) {

		this.setAnimateMove(movePos, false, ANIMATE_MOVE_MILISEC);
	}

	protected void setAnimateMoveInertia(Point movePos) {

		// The last drag step times 10, so a step of (8, -3) throws the map (80, -30) over two
		// seconds.
		Point inertialMovePos = new Point(movePos.x * ANIMATE_MOVE_INERTIA_RATIO, movePos.y * ANIMATE_MOVE_INERTIA_RATIO);
		this.setAnimateMove(inertialMovePos, true, ANIMATE_MOVE_INERTIA_MILISEC);
	}

	protected void setAnimateMoveAdjust() {

		// Skipped while a pan animation runs, so a fresh inertia throw is not replaced by a
		// snap-back.
		if (!mAnimationMoveX.isAnimating() && !mAnimationMoveY.isAnimating()) {
			this.setAnimateMove(new Point(0, 0), true, ANIMATE_MOVE_ADJUST_MILISEC);
		}
	}

	/**
	 * Ignored during a zoom animation. With isAdjust, an out-of-bounds target is clamped and the
	 * move always runs. An in-bounds one shorter than 50 is dropped: a throw of (20, 20) is about
	 * 28 long and is dropped. This also drops the (0, 0) snap-back when already in bounds. A start
	 * outside bounds shortens the animation to 300 ms.
	 */
	protected void setAnimateMove(Point movePos, boolean isAdjust, int animateMoveMilisec) {

		if (!mAnimationZoom.isAnimating()) {

			Point fromPos = new Point(mOffset.x, mOffset.y);
			Point toPos = new Point(mOffset.x + movePos.x, mOffset.y + movePos.y);
			boolean isAdjusted = true;

			if (isAdjust) {
				isAdjusted = !this.isInBoundsOffset(toPos);

				if (isAdjusted) {
					Point adjustPos = this.getAdjustOffset(toPos);
					toPos.set(adjustPos.x, adjustPos.y);
				}
			}

			if (!isAdjusted && MapUtil.get2PointDistance(new Point(0, 0), new Point(movePos.x, movePos.y)) < INERTIA_MOVE_MIN) {
				return;
			}

			int milisec = animateMoveMilisec;
			if (!this.isInBoundsOffset(fromPos)) {
				milisec = ANIMATE_MOVE_ADJUST_MILISEC;
			}

			mAnimationMoveX.start(milisec, fromPos.x, toPos.x, 0);
			mAnimationMoveY.start(milisec, fromPos.y, toPos.y, 0);
		}

	}

	protected void animateMove() {

		// Both axes are stepped every call; the offset is updated while either one still reports a
		// change.
		boolean isMoveX = mAnimationMoveX.animate();
		boolean isMoveY = mAnimationMoveY.animate();

		if (isMoveX || isMoveY) {
			Point animatePos = new Point((int) mAnimationMoveX.getValue(), (int) mAnimationMoveY.getValue());
			this.setOffset(animatePos);
		}

	}

	protected void stopAnimateMove() {

		mAnimationMoveX.stop();
		mAnimationMoveY.stop();
	}

	/**
	 * Not started while a pan animation runs, so the two never fight over mOffset.
	 */
	protected void setAnimateZoom(float toScale) {

		// 移動アニメーション中はズームアニメーションを開始しない
		if (!(mAnimationMoveX.isAnimating() || mAnimationMoveY.isAnimating())) {

			// ズームしてオフセットを調整したときにオフセットが最大外にきてしまうことがある
			// 表示計算時にオフセットが最大外にきた場合は要調整だけだが、アニメーションの途中でも計算で必要になってしまう
			// ピンチの基準点は常に同じのはずなので、アニメーション開始時にどのくらい調整すべきかを計算しておく
			mAnimationZoomAdjustOffset.set(0, 0);
			Point offset = this.getDoubleTapOffset(toScale);
			if (!this.isInBoundsOffset(offset, toScale)) {
				Point adjustPos = this.getAdjustOffset(offset, toScale);

				mAnimationZoomAdjustOffset.set(offset.x - adjustPos.x, offset.y - adjustPos.y);
			}

			// スケール値を100000000倍した整数値でアニメーションを計算する
			mAnimationZoom.start(ANIMATE_ZOOM_MILISEC, (int) (mScale * ANIMATION_ZOOM_SCALE_UNIT), (int) (toScale * ANIMATION_ZOOM_SCALE_UNIT),
				0);
		}

	}

	/**
	 * Scale and offset are recomputed from the pinch midpoint on each step. zoomRate is the share
	 * of the scale change covered so far, so the stored bounds correction is applied gradually.
	 * Going from 0.5 to 0.8, at 0.65 half of it is applied.
	 */
	protected void animateZoom() {

		boolean isAnimating = mAnimationZoom.animate();

		if (isAnimating) {
			this.setScale(mAnimationZoom.getValue() / ANIMATION_ZOOM_SCALE_UNIT);

			Point animatePos = this.getDoubleTapOffset();

			// アニメーションが動いていく時はアニメーション調整オフセットを踏まえ求められた
			// 値を割合で乗算して調整する
			float zoomRate = (mAnimationZoom.getValue() - mAnimationZoom.getFromValue()) / mAnimationZoom.getChangeValue();
			animatePos.x -= mAnimationZoomAdjustOffset.x * zoomRate;
			animatePos.y -= mAnimationZoomAdjustOffset.y * zoomRate;

			this.setOffset(animatePos);
		}
	}

	protected void stopAnimateZoom() {

		mAnimationZoom.stop();
	}
}
