/*
 * Renders a scrollable, zoomable, rotatable tiled map onto a surface, with overlays drawn on top:
 * outlined areas, name labels ("koban"), the navigation route, present-position marks and spot
 * pins. Each call to update() first advances every AnimationCalc and then calls doDraw, which
 * paints the layers in a fixed back-to-front order using one snapshot of scale and offset. Touches
 * pass through operation modes: a tap can become a drag, and a two-finger tap can become a zoom.
 * Long presses come back through delayed Handler messages. Results go to the
 * OnTileMapViewListener, so setOnMapMovedListener must be called before touches arrive or
 * cacheRelease runs, because it sets both the listener and the tile provider.
 */
package jp.dordetia.android.visittoyama.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map.Entry;

import jp.dordetia.android.visittoyama.R;
import jp.dordetia.android.visittoyama.listener.OnTileMapViewListener;
import jp.dordetia.android.visittoyama.util.AnimationCalc;
import jp.dordetia.android.visittoyama.util.AnimationCalc.AnimationCalcListener;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.EaseUtil.EaseType;
import jp.dordetia.android.visittoyama.util.MapUtil;
import jp.dordetia.android.visittoyama.util.TileProvider;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.vo.MapPointVo;
import jp.dordetia.android.visittoyama.vo.MapRectVo;

/**
 * 地図描画クラス
 *
 */
public class TileMapView extends BaseTileMapView {

	/** 地図アニメーション定数 */
	private static final int ANIMATE_ROTATE_MILISEC = 300; // 回転（マップ）
	/**
	 * setAnimateRotate ignores a new map angle that differs from the current one by less than this
	 * many degrees, unless the target is 0.
	 */
	private static final int ANIMATE_ROTATE_MIN = 5; // 回転最小値（マップ）
	private static final int ANIMATE_ROTATE_PRESENT_MILISEC = 300; // 回転（現在地アイコン）
	private static final int ANIMATE_ROTATE_PRESENT_MIN = 5; // 回転最小値（現在地アイコン）
	private static final int ANIMATE_SPOT_MILISEC = 500; // スポットアイコンアニメーション
	/**
	 * The pin scale curve has three parts. It grows from 0 to full size while the value goes 0 to
	 * MAX (10), shrinks by the scale-down ratio up to MIN (12), then grows back to full size at TO
	 * (14).
	 */
	private static final int ANIMATE_SPOT_MIN_VALUE = 12; // スポットアニメーション最小拡大告率
	/**
	 * Worked through drawSpot: value 5 gives ratio 0.5, 10 gives 1.0, 11 gives 0.85, 12 gives 0.7,
	 * 13 gives 0.85 and 14 gives 1.0.
	 */
	private static final int ANIMATE_SPOT_MAX_VALUE = 10; // スポットアニメーション最大拡大告率
	private static final float ANIMATE_SPOT_SCALEDOWN_RATIO = 0.3F; // スポットアニメーション拡大率
	private static final int ANIMATE_SPOT_FROM_VALUE = 0; // スポットアニメーションFrom値
	private static final int ANIMATE_SPOT_TO_VALUE = 14; // スポットアニメーションTo値
	/**
	 * This value is multiplied by the spot index and passed as the last start argument, so each
	 * pin is offset 20 ms further than the one before it.
	 */
	private static final int ANIMATE_SPOT_INTERVAL = 20; // スポットアニメーション表示間隔milisec
	private static final int ANIMATE_WINKER_MILISEC = 500; // ハンドル型ナビのウインカーアニメーション
	private static final int ANIMATE_WINKER_FROM_VALUE = 0; // ウインカーアニメーションFrom値
	/**
	 * drawHeadingUpWinkers floors this 0 to 4 value. At 0 all three lamps are off; 1 lights the
	 * inner lamp, 2 the inner two, and 3 or 4 light all three.
	 */
	private static final int ANIMATE_WINKER_TO_VALUE = 4; // ウインカーアニメーションTo値
	private static final int ANIMATE_SPOT_START_MILISEC = 1000; // スポット検索範囲アニメーション
	private static final int ANIMATE_SPOT_START_FROM_VALUE = 0; // スポット決策範囲アニメーションFrom値
	/**
	 * The 0 to 1 value is used directly as a ratio: it grows the search-range radius and fades its
	 * alpha.
	 */
	private static final int ANIMATE_SPOT_START_TO_VALUE = 1; // スポット決策範囲アニメーションTo値

	/** アニメーション動作用クラス */
	private AnimationCalc mAnimationRotate = new AnimationCalc(EaseType.Out); // 回転（マップ）
	/**
	 * Holds the heading of the present-position triangle, kept apart from the map rotation in
	 * mAnimationRotate.
	 */
	private AnimationCalc mAnimationRotatePresent = new AnimationCalc(EaseType.Out); // 回転（現在地アイコン）
	/**
	 * One entry per spot, rebuilt by showSpot and null while spots are hidden. drawSpot walks it
	 * by position in mSpotData's iteration order, so zorderSpot reordering mSpotData changes which
	 * animation each pin uses.
	 */
	private AnimationCalc[] mAnimationSpot; // スポットアイコン
	private AnimationCalc mAnimationSpotStart = new AnimationCalc(EaseType.None, true); // スポット範囲アニメーション
	private AnimationCalc mAnimationWinker = new AnimationCalc(EaseType.None, true); // ハンドル型ナビウインカー

	/** 諸モードフラグ */
	private boolean mIsNavigationMode = false; // ナビゲーションモードフラグ
	/**
	 * While true, touches are ignored, spot pins and the direction triangle are not drawn, and the
	 * darkening circle and winker lamps are drawn instead.
	 */
	private boolean mIsHeadingUpMode = false; // ヘッディングアップモードフラグ

	/** 変数 */
	private Point mPresentPos = new Point(0, 0); // 現在地座標
	/**
	 * Given in map units; drawAccuracyCircle multiplies it by the scale to get a screen radius.
	 */
	private int mAccuracyPixel = 0; // 現在地の精度
	private Point mNavigationGoalPos; // ナビゲーションゴール座標
	private boolean mIsShowSpot = false; // スポットアイコン表示
	private boolean mIsSearchAroundSpot = false; // スポットアイコン付近表示（ズーム）
	/**
	 * Only when true does drawNavigationLine draw the straight line from present position to goal;
	 * the goal icon is drawn either way.
	 */
	private boolean mIsInEitherMap = false; // マップ内外フラグ
	private Point mSpotStartPos; // スポット検索開始座標
	/**
	 * Iteration order is draw order. zorderSpot moves the selected entry to the end so its pin is
	 * painted last, on top.
	 */
	private LinkedHashMap<Integer, Point> mSpotData; // スポット表示データ
	/**
	 * Set by isTapKoban to the first drawable label under the tap, then read by
	 * getSelectedMapPointList.
	 */
	private MapPointVo mSelectedMapPointVo; // 選択したマップポイント
	/**
	 * Equal to SPOT_UNSELECTED (-1) when nothing is selected.
	 */
	private int mSelectedSpotId; // 選択したスポットID
	/**
	 * Replaced or cleared only while holding KOBAN_LOCK, which drawKoban also holds while it
	 * iterates the list.
	 */
	private List<MapPointVo> mMapPointList = new ArrayList<MapPointVo>(); // 小判表示リスト

	/** 画像・描画系 */
	private NinePatchDrawable mDrawableKoban;
	private Bitmap mBitmapBackground; // 背景画像
	private Bitmap mBitmapGoalIcon; // ナビゴールアイコン
	private Bitmap mBitmapHistory; // ナビ履歴アイコン
	private Bitmap mBitmapPresentPosIcon; // 現在地アイコン
	private Bitmap mBitmapPin; // スポットピンアイコン（非選択時）
	/**
	 * Drawn instead of mBitmapPin for the selected spot.
	 */
	private Bitmap mBitmapPinActive;
	private Bitmap mBitmapSpotCenter; // スポットアイコン（検索中心線）
	private Bitmap mBitmapWinkerOff; // ハンドル型ナビの方向ランプ（消灯型）
	private Bitmap mBitmapWinkerOn; // ハンドル型ナビの方向ランプ（点灯型）
	/**
	 * This and the next field are 70% copies of the winker lamps, made in initBitmapResource for
	 * the diagonal positions.
	 */
	private Bitmap mBitmapWinkerSmallOff; // ハンドル型ナビの方向ランプ（小・消灯型）
	private Bitmap mBitmapWinkerSmallOn; // ハンドル型ナビの方向ランプ（小・点灯型）
	private Paint mPaintMapRectRed; // マップPATH読み込み用Paint
	private Paint mPaintMapRectGreen; // マップPATH読み込み用Paint
	private Paint mPaintMapRectBlue; // マップPATH読み込み用Paint
	private Paint mPaintMapRectPurple; // マップPATH読み込み用Paint
	private Paint mPaintKobanName; // 小判読み込み用Paint
	/**
	 * Null when no navigation is running; stopNavigationMode resets it.
	 */
	private ArrayList<Point> mHistoryList = null; // 履歴保存

	/** リスナー */
	private OnTileMapViewListener mTileMapViewListener;

	/** Koban用Lock Object */
	private static final Object KOBAN_LOCK = new Object();

	/** マップPATH読み込み用リスト */
	private List<MapRectVo> mMapRectList = new ArrayList<MapRectVo>();

	/** 小判の名前の描画位置の左余白 */
	private static final int KOBAN_LEFT_OFFSET = 50;

	/**
	 * 360 / 45 gives eight lamp positions around the centre: even indices are up, right, down and
	 * left, odd indices are the diagonals.
	 */
	private static final int WINKER_ANGLE_UNIT = 45; // ハンドル型ナビの方向ランプ角度単位[degree]
	private static final int WINKER_OUT_MARGIN = 5; // ハンドル型ナビの方向ランプ外側余白[pixcel]
	/**
	 * Scale factor applied to the diagonal lamp bitmaps, so the corner lamps come out smaller.
	 */
	private static final float WINKER_CORNER_SCALE_RATIO = 0.7F; // ハンドル型ナビの方向ランプ斜め倍率
	/**
	 * Diagonal lamps sit at 1.2 times the half-width radius, further out than the cardinal ones.
	 */
	private static final float WINKER_CORNER_POS_RATIO = 1.2F; // ハンドル型ナビの方向ランプ斜め余白率
	/**
	 * Lamps in one group are spaced at 0.75 of the lamp bitmap height, so neighbouring lamps
	 * overlap a little.
	 */
	private static final float WINKER_SPACING_RATIO = 0.75F; // ハンドル型ナビの方向ランプ間隔率

	/**
	 * Together with the measured name width, this sets the label rectangle used for drawing, hit
	 * testing and overlap checks.
	 */
	private static final int KOBAN_HEIGHT = 44; // 小判の高さ [pixel]
	private static final int KOBAN_WIDTH = 75; // 小判の幅（名前の幅を除く） [pixel]
	/**
	 * Defines the triangle path built by getPresentPosQuarterPath: 60 px wide at the base and 50
	 * px from base to apex.
	 */
	private static final int PRESENT_POS_QUARTER_WIDTH = 60; // 現在地の向きを示す三角形の幅 [pixel]
	private static final int PRESENT_POS_QUARTER_HEIGHT = 50; // 現在地の向きを示す三角形の高さ [pixel]

	/**
	 * Goal icon placement: left edge 7 px left of the goal point, bottom edge 4 px below it.
	 */
	private static final int GOAL_ICON_OFFSET_X = -7; // ゴールアイコン補正位置[pixel]
	private static final int GOAL_ICON_OFFSET_Y = 4; // ゴールアイコン補正位置[pixel]
	/**
	 * History marks closer than this to the previously drawn mark are skipped. The distance is
	 * measured in unscaled map units plus offset.
	 */
	private static final float NAVIGATION_HISTORY_MIN_DISTANCE = 30.0F; // ナビ履歴表示最小間隔[pixel]
	private static final int NAVIGATION_LINE_WIDTH = 5; // ナビ移動ライン幅[pixel]
	/**
	 * Accuracy circles whose screen radius would be under 25 px are not drawn at all.
	 */
	private static final int MIN_ACCURACY_RADIUS_PIXEL = 25; // 精度円の最小半径[pixel]

	/**
	 * The tap rectangle for a pin is the pin bitmap size grown by 30 px on every side.
	 */
	private static final int SPOT_TOUCH_MARGIN = 30; // スポットアイコンタッチ範囲拡大余白[pixel]
	private static final int SPOT_UNSELECTED = -1; // スポット未選択フラグ
	/**
	 * The search-range radius is 0.6 of the view width times the animation value.
	 */
	private static final float ANIMATION_SPOT_START_RADIUS_RATIO = 0.6F;

	/** 地図画像ファイル名の頭に付ける文字列 */
	private String mMapImageNamePrefix;
	/** このアプリのワーキングディレクトリ */
	private String mWorkingDirPath;

	/** 長押し判定用Handler */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		// Runs when a delayed long-press message from setLongSingleTap or setLongDoubleTap was not
		// cancelled by a move or a lift in time.
		@Override
		public void handleMessage(Message m) {
			int p;
			switch (m.what) {
			case Constants.HandlerWhat.ON_SINGLE_LONG_PRESS:
				// 1点長押し
				if (isCanLongTap()) {
					// A long press counts only if the finger stayed within LONG_PRESS_AREA of
					// where it went down; the positions are refreshed by ACTION_MOVE.
					p = (int) MapUtil.get2PointDistance(mSingleTapStartPos, mSingleTapMovePos);
					if (p < Constants.Map.LONG_PRESS_AREA) {
						mTileMapViewListener.onSingleLongPress(mOffset.x, mOffset.y, mSingleTapMovePos.x, mSingleTapMovePos.y);
						// After this mode change, ACTION_UP no longer matches the tap case and
						// ACTION_MOVE no longer matches the drag case, so the press is not also
						// handled as a tap or a drag.
						setOperationMode(Constants.Map.MODE_SINGLE_LONG_TAP);
					}
				}
				break;
			case Constants.HandlerWhat.ON_DOUBLE_LONG_PRESS:
				// 2点長押し
				if (isCanLongTap()) {
					// Both fingers must have stayed within the area for the two-finger long press
					// to fire.
					p = (int) MapUtil.get2PointDistance(mDoubleTapStartPos1, mDoubleTapMovePos1);
					int q = (int) MapUtil.get2PointDistance(mDoubleTapStartPos2, mDoubleTapMovePos2);
					if (p < Constants.Map.LONG_PRESS_AREA && q < Constants.Map.LONG_PRESS_AREA) {
						mTileMapViewListener.onDoubleLongPress(mOffset.x, mOffset.y, MapUtil.convPointF(mDoubleTapMovePos1), MapUtil
								.convPointF(mDoubleTapMovePos2));
						setOperationMode(Constants.Map.MODE_DOUBLE_LONG_TAP);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテキスト
	 * @param attrs
	 *            属性
	 */
	public TileMapView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		// init loads bitmaps and paints before any drawing. Map sizes and scale stay unset until
		// setMapData runs.
		init(context);
	}

	/**
	 * 地図の座標データを登録する。
	 */
	public void setMapData(int allMapWidth, int allMapHeight, int mapWidth, int mapHeight, String workingDirPath,
			String mapImageNamePrefix, Context context) {
		mAllMapWidth = allMapWidth;
		mAllMapHeight = allMapHeight;
		mTileMapWidth = mapWidth;
		mTileMapHeight = mapHeight;
		mWorkingDirPath = workingDirPath;
		mMapImageNamePrefix = mapImageNamePrefix;

		// Uses the view's current size; before layout both ratios are 0, and the BASE_MIN_SCALE
		// clamp then decides.
		float scaleX = (float) getWidth() / mAllMapWidth;
		float scaleY = (float) getHeight() / mAllMapHeight;
		// From drawMap, a screen pixel equals (map coordinate + offset) times scale. Taking the
		// larger ratio makes the whole map at least as large as the view on both axes. Example: a
		// 1080x1920 view on a 4000x3000 map gives 0.27 and 0.64, so 0.64.
		mMinScale = scaleX < scaleY ? scaleY : scaleX;
		if (mMinScale < Constants.Map.BASE_MIN_SCALE) {
			mMinScale = Constants.Map.BASE_MIN_SCALE;
		}
		// Keeps the same max-to-min ratio as the base constants, scaled to this map's minimum.
		mMaxScale = (mMinScale * Constants.Map.BASE_MAX_SCALE) / Constants.Map.BASE_MIN_SCALE;
		// The default scale is never below 1.0, and is raised to the minimum when the minimum is
		// above 1.0.
		mDefaultScale = mMinScale > 1.0f ? mMinScale : 1.0f;
		setScale(mDefaultScale);
	}

	/**
	 * スケールを取得
	 * 
	 * @return スケール
	 */
	@Override
	public float getScale() {
		return mScale;
	}

	/**
	 * 地図の座標を取得
	 * 
	 * @return 地図の座標
	 */
	@Override
	public Point getOffset() {
		// Returns the live field, not a copy, so changing the returned Point moves the map.
		return mOffset;
	}

	/**
	 * 現在地の精度ピクセルを設定
	 * 
	 * @param accuracyPixel
	 *            精度ピクセル
	 */
	public void setAccuracyPixel(int accuracyPixel) {
		mAccuracyPixel = accuracyPixel;
	}

	/**
	 * スクロール座標を設定
	 * 
	 * @param pos
	 *            スクロール座標
	 */
	public void setOffsetWithAnimationStop(Point pos) {
		// Stops both base-class animations first, since update() keeps stepping them every frame.
		stopAnimateMove();
		stopAnimateZoom();
		setOffset(pos);
	}

	/**
	 * 画面中央が重なっているマップ座標を取得
	 * 
	 * @return 画面中央が重なっているマップ座標
	 */
	@Override
	public Point getDisplayCenterPos() {
		// Half the view size converted to map units, minus the offset, gives the map point under
		// the screen centre.
		int x = -mOffset.x + MapUtil.getMapScaleValue(getWidth() / 2, mScale);
		int y = -mOffset.y + MapUtil.getMapScaleValue(getHeight() / 2, mScale);
		return new Point(x, y);
	}

	/**
	 * ヘッディングアップモードをセット
	 * 
	 * @param isHeadingUp
	 *            ヘッディングアップモード
	 */
	public void setHeadingUpMode(boolean isHeadingUp) {
		mIsHeadingUpMode = isHeadingUp;
		// Entering heading-up resets the zoom, starts an animated centring on the present
		// position, and starts the lamp animation.
		if (mIsHeadingUpMode) {
			setScale(mDefaultScale);
			moveToPresentPoint();
			setAnimateWinker();
		} else {
			stopAnimateWinker();
			// Rotating back to 0 always runs, because setAnimateRotate lets a 0 target through its
			// minimum-change check.
			setAnimateRotate(0);
		}
	}

	/**
	 * リスナーを設定
	 * 
	 * @param listener
	 *            リスナー
	 */
	public void setOnMapMovedListener(OnTileMapViewListener listener) {
		mTileMapViewListener = listener;
		// A new TileProvider is created on every call; cacheRelease and tile loading use whichever
		// was set last.
		mTileProvider = new TileProvider(getContext());
	}

	/** キャッシュをクリア */
	@Override
	public void cacheRelease() {
		mTileProvider.cacheRelease();
	}

	/**
	 * 現在地を取得
	 * 
	 * @return 現在地
	 */
	public Point getPresentPos() {
		return mPresentPos;
	}

	/**
	 * 現在地を設定
	 * 
	 * @param pos
	 *            現在地
	 * @param isInEitherMap
	 *            マップ内外判定
	 */
	public void setPresentPos(Point pos, boolean isInEitherMap) {
		// Keeps the caller's Point object rather than copying it.
		mPresentPos = pos;
		mIsInEitherMap = isInEitherMap;
	}

	/**
	 * 指定の位置に移動
	 * 
	 * @param pos
	 *            移動したい位置
	 */
	@Override
	public void moveToPoint(Point pos) {
		// Passes the difference between the offset that would centre pos and the current offset.
		// Example at scale 1 on a 1080-wide view: pos.x 1000 needs offset -460; from -300 that
		// gives moveX -160.
		int moveX = -pos.x + MapUtil.getMapScaleValue(getWidth() / 2, mScale) - mOffset.x;
		int moveY = -pos.y + MapUtil.getMapScaleValue(getHeight() / 2, mScale) - mOffset.y;
		setAnimateMoveTo(new Point(moveX, moveY));
	}

	/** 現在地を画面の中心に移動 */
	public void moveToPresentPoint() {
		moveToPoint(mPresentPos);
	}

	/** ナビゲーションゴールを画面の中心に移動 */
	public void moveToNavigationGoalPoint() {
		// Needs a goal set by startNavigationMode or setNavigationPos first.
		moveToPoint(mNavigationGoalPos);
	}

	/**
	 * スポットを選択。
	 * 
	 * @param spotId
	 *            選択するスポット
	 */
	public boolean selectSpot(int spotId) {
		boolean result = false;
		// スポットが存在しない場合は選択しない
		if (mIsShowSpot && mSpotData.containsKey(spotId)) {
			mSelectedSpotId = spotId;
			// Puts the selected pin last in draw order before centring the map on it.
			zorderSpot();
			moveToPoint(mSpotData.get(spotId));
			result = true;
		}
		return result;
	}

	/**
	 * アニメーションを含む描画処理
	 */
	@Override
	public final void update() {
		// All animations advance before drawing so the frame shows their new values. Spot
		// animations run only while shown, since mAnimationSpot is null otherwise.
		animateRotate();
		animateRotatePresent();
		animateMove();
		animateZoom();
		animateWinker();
		if (mIsShowSpot) {
			animateSpotStart();
			for (int i = 0; i < mAnimationSpot.length; i++) {
				animateSpot(i);
			}
		}
		doDraw();
	}

	/**
	 * スポットアイコンを表示する。
	 * 
	 * @param center
	 *            検索中心
	 * @param spotData
	 *            スポットアイコンデータ(key:spotId, value:座標)
	 * @param searchAroundSpot
	 *            スポット付近表示
	 */
	public void showSpot(Point center, LinkedHashMap<Integer, Point> spotData, boolean searchAroundSpot) {
		mSpotStartPos = center;
		mSpotData = spotData;
		// Starts each new spot set with no selection and restarts the range animation from 0.
		unselectSpot();
		setAnimateSpotStart();
		// スポットアニメーション設定
		mAnimationSpot = new AnimationCalc[mSpotData.size()];
		for (int i = 0; i < mSpotData.size(); i++) {
			mAnimationSpot[i] = new AnimationCalc(EaseType.Out);
			setAnimateSpot(i);
		}
		mIsSearchAroundSpot = searchAroundSpot;
		// Set last, after the data and animations exist, because update() and drawSpot check this
		// flag before using them.
		mIsShowSpot = true;
	}

	/** スポットアイコンを消去する。 */
	public void hideSpot() {
		mIsShowSpot = false;
		// Clearing both the data and the animations here matches the null checks made in drawSpot.
		mSpotData = null;
		mAnimationSpot = null;
		stopAnimateSpotStart();
	}

	/**
	 * ナビゲーションモードを開始する
	 * 
	 * @param goalPos
	 *            目的地座標
	 * @param isInEitherMap
	 *            マップ内外判定
	 */
	public void startNavigationMode(Point goalPos, boolean isInEitherMap) {
		mIsNavigationMode = true;
		mNavigationGoalPos = goalPos;
		mIsInEitherMap = isInEitherMap;
	}

	/**
	 * 目的地座標を設定する
	 * 
	 * @param goalPos
	 *            目的地座標
	 */
	public void setNavigationPos(Point goalPos) {
		mNavigationGoalPos = goalPos;
	}

	/**
	 * ナビゲーションモードを終了する
	 */
	public void stopNavigationMode() {
		mIsNavigationMode = false;
		// Drops the route history; nothing of the route is drawn while mIsNavigationMode is false.
		mHistoryList = null;
	}

	/**
	 * ナビゲーションの進捗を表示
	 * 
	 * @param historyList
	 *            履歴リスト
	 */
	public void navigationProgress(ArrayList<Point> historyList) {
		this.mHistoryList = historyList;
	}

	/**
	 * アニメーション回転をセット
	 * 
	 * @param rotateTo
	 *            回転角度
	 */
	public void setAnimateRotate(int rotateTo) {
		// Turns to shorter than ANIMATE_ROTATE_MIN degrees are skipped to avoid jitter, but a
		// target of 0 always animates so the map can fully straighten.
		if (rotateTo == 0
				|| Math.abs(mAnimationRotate.getValue() - rotateTo) >= ANIMATE_ROTATE_MIN) {
			int from = (int) mAnimationRotate.getValue();
			int to = rotateTo;
			// Takes the short way round by adding 360 to the lower end. From 350 to 10 animates
			// 350 to 370; from 10 to 350 animates 370 to 350. Both are 20 degree turns, and canvas
			// rotation treats angles as periodic.
			if (to < from && Math.abs(from - to) > 180) {
				to += 360;
			}
			if (from < to && Math.abs(to - from) > 180) {
				from += 360;
			}
			mAnimationRotate.start(ANIMATE_ROTATE_MILISEC, from, to, 0);
		}
	}

	/**
	 * 現在地アイコンのアニメーション回転をセット
	 * 
	 * @param rotateTo
	 *            回転角度
	 */
	public void setAnimateRotatePresent(int rotateTo) {
		// Same short-way logic as setAnimateRotate, but without the exception for a 0 target.
		if (Math.abs(mAnimationRotatePresent.getValue() - rotateTo) >= ANIMATE_ROTATE_PRESENT_MIN) {
			int from = (int) mAnimationRotatePresent.getValue();
			int to = rotateTo;
			if (to < from && Math.abs(from - to) > 180) {
				to += 360;
			}
			if (from < to && Math.abs(to - from) > 180) {
				from += 360;
			}
			mAnimationRotatePresent.start(ANIMATE_ROTATE_PRESENT_MILISEC, from, to, 0);
		}
	}

	/** ハンドル型ナビのウインカーアニメーションをセット */
	public void setAnimateWinker() {
		// Called on entering heading-up mode; the lamp animation is stopped again when heading-up
		// mode ends.
		mAnimationWinker.start(ANIMATE_WINKER_MILISEC, ANIMATE_WINKER_FROM_VALUE, ANIMATE_WINKER_TO_VALUE, 0);
	}

	/**
	 * スポットアイコンアニメーションをセット
	 * 
	 * @param index
	 *            スポットアイコンインデックス
	 */
	public void setAnimateSpot(int index) {
		// Each pin's scale value runs from 0 to 14 over 500 ms. Its last argument grows by 20 ms
		// per index, so later pins are offset.
		mAnimationSpot[index].start(ANIMATE_SPOT_MILISEC, ANIMATE_SPOT_FROM_VALUE, ANIMATE_SPOT_TO_VALUE, ANIMATE_SPOT_INTERVAL
				* index);
	}

	/** スポット範囲アニメーションをセット */
	public void setAnimateSpotStart() {
		mAnimationSpotStart.start(ANIMATE_SPOT_START_MILISEC, ANIMATE_SPOT_START_FROM_VALUE, ANIMATE_SPOT_START_TO_VALUE, 0);
	}

	/**
	 * The whole gesture state machine is skipped in heading-up mode, which returns false.
	 * ACTION_MASK strips the pointer index, so second-finger events match their own cases.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (!mIsHeadingUpMode) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: // シングルタッチ
				// Stops a running scroll animation as soon as a finger lands, so the map stops
				// under it.
				stopAnimateMove();
				setSingleTapPos(event, true);
				setLongSingleTap(true);
				setOperationMode(Constants.Map.MODE_SINGLE_TAP);
				result = true;
				break;
			case MotionEvent.ACTION_POINTER_DOWN: // 2本以上の指でタッチ
				setDoubleTapPos(event, true);
				// setLongDoubleTap also cancels the pending single long press, so only the
				// two-finger one can fire.
				setLongDoubleTap(true);
				setOperationMode(Constants.Map.MODE_DOUBLE_TAP);
				result = true;
				break;
			case MotionEvent.ACTION_POINTER_UP: // タッチの解除
				switch (mOperationMode) {
				case Constants.Map.MODE_ZOOM: // ズーム中
					// Lifting one finger during a pinch ends the zoom. The mode then becomes NONE,
					// so the remaining finger does not start a drag.
					setZoom(true);
					break;
				default:
					break;
				}
				setOperationMode(Constants.Map.MODE_NONE);
				result = true;
				break;
			case MotionEvent.ACTION_UP: // 最後の指が離された
				switch (mOperationMode) {
				case Constants.Map.MODE_DRAG: // 移動中
					setMove(true);
					break;
				case Constants.Map.MODE_SINGLE_TAP: // タップ
					// Spot pins take priority over labels, and a tap on empty map asks the
					// listener to toggle full-screen mode.
					boolean isSelectSpot = selectTapSpot();
					if (isSelectSpot) {
						mTileMapViewListener.onSelectSpot(mSelectedSpotId);
					} else if (isTapKoban()) {
						mTileMapViewListener.onTapKoban(getSelectedMapPointList());
					} else {
						mTileMapViewListener.onChangeFullScreenMode();
					}
					break;
				default:
					break;
				}
				// Runs after every final lift, whatever the mode, so the position can be settled
				// and any pending long-press messages are dropped.
				setAnimateMoveAdjust();
				setLongSingleTap(false);
				setLongDoubleTap(false);
				setOperationMode(Constants.Map.MODE_NONE);
				result = true;
				break;
			case MotionEvent.ACTION_MOVE:
				switch (mOperationMode) {
				case Constants.Map.MODE_SINGLE_TAP:
					setSingleTapPos(event, false);
					// The tap becomes a drag only after isReactMove says the finger moved far
					// enough. The start position is then reset, so the drag is measured from this
					// point.
					if (isReactMove()) {
						setLongSingleTap(false);
						setSingleTapPos(event, true);
						setOperationMode(Constants.Map.MODE_DRAG);
					}
					break;
				case Constants.Map.MODE_DRAG:
					// The listener gets the offset from before this event's movement is applied by
					// setMove.
					mTileMapViewListener.onMove(mOffset.x, mOffset.y, mScale);
					setSingleTapPos(event, false);
					setMove(false);
					// Dragging clears the spot selection, so the highlighted pin reverts to
					// normal.
					unselectSpot();
					break;
				case Constants.Map.MODE_DOUBLE_TAP:
					setDoubleTapPos(event, false);
					// A two-finger touch becomes a zoom once isReactZoom reports enough change;
					// the reference positions are then reset for the pinch.
					if (isReactZoom()) {
						setLongDoubleTap(false);
						setDoubleTapPos(event, true);
						setOperationMode(Constants.Map.MODE_ZOOM);
					}
					break;
				case Constants.Map.MODE_ZOOM:
					mTileMapViewListener.onZoom(mOffset.x, mOffset.y, mScale);
					setDoubleTapPos(event, false);
					setZoom(false);
					break;
				default:
					break;
				}
				result = true;
				break;
			default:
				result = super.onTouchEvent(event);
				break;
			}
		}
		return result;
	}

	/**
	 * 初期化
	 * 
	 * @param context
	 *            コンテキスト
	 */
	private void init(Context context) {
		// Bitmaps come first, and paints are ready before any drawing; mPaintKobanName is also
		// needed to measure label widths.
		initBitmapResource(context);
		initListener();
		initPaint(context);
	}

	/**
	 * ビットマップリソースの初期化
	 * 
	 * @param context
	 *            コンテキスト
	 */
	private void initBitmapResource(Context context) {
		// 画像に合わせて拡縮させない
		Options opt = new Options();
		// With inScaled false, bitmaps are decoded at their stored pixel size with no density
		// scaling, so the pixel constants in this class apply directly.
		opt.inScaled = false;

		mBitmapBackground = BitmapFactory.decodeResource(getResources(), R.drawable.map_background, opt);
		mBitmapPresentPosIcon = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_present_position, opt);
		mBitmapGoalIcon = BitmapFactory.decodeResource(getResources(), R.drawable.flg, opt);
		mBitmapWinkerOn = BitmapFactory.decodeResource(getResources(), R.drawable.parts_winker_on, opt);
		mBitmapPin = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_pin, opt);
		mBitmapPinActive = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_pin_active, opt);
		mBitmapSpotCenter = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_search_position, opt);
		mBitmapHistory = BitmapFactory.decodeResource(getResources(), R.drawable.point_s, opt);
		mBitmapWinkerOff = BitmapFactory.decodeResource(getResources(), R.drawable.parts_winker_off, opt);
		// The diagonal lamps are 70% copies; a 100x40 lamp becomes 70x28.
		mBitmapWinkerSmallOn = Bitmap.createScaledBitmap(mBitmapWinkerOn, (int) (mBitmapWinkerOn.getWidth() * WINKER_CORNER_SCALE_RATIO),
				(int) (mBitmapWinkerOn.getHeight() * WINKER_CORNER_SCALE_RATIO), true);
		mBitmapWinkerSmallOff = Bitmap.createScaledBitmap(mBitmapWinkerOff, (int) (mBitmapWinkerOff.getWidth() * WINKER_CORNER_SCALE_RATIO),
				(int) (mBitmapWinkerOff.getHeight() * WINKER_CORNER_SCALE_RATIO), true);
		mDrawableKoban = (NinePatchDrawable) context.getResources().getDrawable(R.drawable.koban);
	}

	/** 各種リスナーの初期化 */
	private void initListener() {
		mAnimationZoom.setOnAnimationCalcEndListener(new AnimationCalcListener() {
			@Override
			public void onAnimationCalcEnd() {
			}
		});
		mAnimationMoveX.setOnAnimationCalcEndListener(new AnimationCalcListener() {

			@Override
			public void onAnimationCalcEnd() {
			}
		});

		mAnimationMoveY.setOnAnimationCalcEndListener(new AnimationCalcListener() {

			@Override
			public void onAnimationCalcEnd() {
			}
		});
	}

	/**
	 * 各種ペイントの初期化
	 * 
	 * @param context
	 *            コンテキスト
	 */
	private void initPaint(Context context) {
		// One stroke paint per colour type, 1 to 4, for drawMapRect. The stroke width is 5 px and
		// only the outline is drawn.
		mPaintMapRectRed = new Paint();
		mPaintMapRectRed.setAntiAlias(true);
		mPaintMapRectRed.setStrokeWidth(5);
		mPaintMapRectRed.setStyle(Paint.Style.STROKE);
		mPaintMapRectRed.setColor(context.getResources().getColor(R.color.map_rect_red));

		mPaintMapRectGreen = new Paint();
		mPaintMapRectGreen.setAntiAlias(true);
		mPaintMapRectGreen.setStrokeWidth(5);
		mPaintMapRectGreen.setStyle(Paint.Style.STROKE);
		mPaintMapRectGreen.setColor(context.getResources().getColor(R.color.map_rect_green));

		mPaintMapRectBlue = new Paint();
		mPaintMapRectBlue.setAntiAlias(true);
		mPaintMapRectBlue.setStrokeWidth(5);
		mPaintMapRectBlue.setStyle(Paint.Style.STROKE);
		mPaintMapRectBlue.setColor(context.getResources().getColor(R.color.map_rect_blue));

		mPaintMapRectPurple = new Paint();
		mPaintMapRectPurple.setAntiAlias(true);
		mPaintMapRectPurple.setStrokeWidth(5);
		mPaintMapRectPurple.setStyle(Paint.Style.STROKE);
		mPaintMapRectPurple.setColor(context.getResources().getColor(R.color.map_rect_purple));

		mPaintKobanName = new Paint();
		mPaintKobanName.setAntiAlias(true);
		// Text size 30 px, used both to draw label names and to measure their width in
		// getMapPointRect.
		mPaintKobanName.setTextSize(30);
		mPaintKobanName.setColor(Color.RED);
	}

	/**
	 * 長押し判定を設定
	 * 
	 * @param flg
	 *            長押し判定
	 */
	private void setLongSingleTap(boolean flg) {
		if (flg) {
			// The check happens LONG_PRESS_TIME later in mHandler; removing the message cancels
			// it.
			mHandler.sendEmptyMessageDelayed(Constants.HandlerWhat.ON_SINGLE_LONG_PRESS, Constants.Map.LONG_PRESS_TIME);
		} else {
			mHandler.removeMessages(Constants.HandlerWhat.ON_SINGLE_LONG_PRESS);
		}
	}

	/**
	 * 長押し判定を設定
	 * 
	 * @param flg
	 *            長押し判定
	 */
	private void setLongDoubleTap(boolean flg) {
		if (flg) {
			// Starting a two-finger long-press timer cancels any pending one-finger long press.
			setLongSingleTap(false);
			mHandler.sendEmptyMessageDelayed(Constants.HandlerWhat.ON_DOUBLE_LONG_PRESS, Constants.Map.LONG_PRESS_TIME);
		} else {
			mHandler.removeMessages(Constants.HandlerWhat.ON_DOUBLE_LONG_PRESS);
		}
	}

	/**
	 * オフセットがマップの範囲内かどうか
	 * 
	 * @return 範囲内かどうか
	 */
	private boolean isInBoundsOffset() {
		// The offset counts as in bounds when getAdjustOffset returns it unchanged.
		Point offset = getAdjustOffset(mOffset);
		return offset.x == mOffset.x && offset.y == mOffset.y;
	}

	/**
	 * 長押ししてもいいかどうか
	 * 
	 * @return 長押しできるかどうか
	 */
	private boolean isCanLongTap() {
		// Long presses are refused while the map is scrolled past its adjusted bounds.
		return isInBoundsOffset();
	}

	/** スポット選択を解除 */
	private void unselectSpot() {
		mSelectedSpotId = SPOT_UNSELECTED;
	}

	/**
	 * タップしたスポットを選択する。
	 * 
	 * @return スポットがタップされたかどうか
	 */
	private boolean selectTapSpot() {
		// Returns false without changing the current selection when no pin is under the tap.
		int tapSpotId = getTapSpotId();
		if (tapSpotId == SPOT_UNSELECTED) {
			return false;
		}
		mSelectedSpotId = tapSpotId;
		zorderSpot();
		return true;
	}

	/**
	 * タップしたスポットIDを取得する。
	 * 
	 * @return スポットID
	 */
	private int getTapSpotId() {
		// Without this guard, mSpotData would be null here.
		if (!mIsShowSpot) {
			return SPOT_UNSELECTED;
		}

		int pinWidth = mBitmapPin.getWidth();
		int pinHeight = mBitmapPin.getHeight();
		for (Entry<Integer, Point> e : mSpotData.entrySet()) {
			// Pin画像と座標から矩形領域を持つ
			int x = MapUtil.getDisplayScaleValue(e.getValue().x + mOffset.x, mScale);
			int y = MapUtil.getDisplayScaleValue(e.getValue().y + mOffset.y, mScale);
			Rect displayRect = new Rect(x - pinWidth / 2 - SPOT_TOUCH_MARGIN, y - pinHeight / 2 - SPOT_TOUCH_MARGIN, x + pinWidth / 2
					+ SPOT_TOUCH_MARGIN, y + pinHeight / 2 + SPOT_TOUCH_MARGIN);
			// The first match in iteration order wins, and the selected spot is last in that
			// order.
			if (displayRect.contains(mSingleTapMovePos.x, mSingleTapMovePos.y)) {
				return e.getKey();
			}
		}
		return SPOT_UNSELECTED;
	}

	/** 選択されたスポットだけ前面に表示するために選択されたスポットだけ取り出し、最後にデータを追加する。 */
	private void zorderSpot() {
		// Callers set mSelectedSpotId to a key in mSpotData just before this. Its entry is added
		// after all others, so drawSpot paints it on top.
		LinkedHashMap<Integer, Point> tmpSpotData = new LinkedHashMap<Integer, Point>();
		for (Entry<Integer, Point> e : mSpotData.entrySet()) {
			if (e.getKey() == mSelectedSpotId) {
				continue;
			}
			tmpSpotData.put(e.getKey(), e.getValue());
		}
		tmpSpotData.put(mSelectedSpotId, mSpotData.get(mSelectedSpotId));
		mSpotData = tmpSpotData;
	}

	/** マップ上にある小判をTapしているかどうか */
	private boolean isTapKoban() {
		boolean result = false;
		// An empty or missing list means no label can be tapped.
		if (mMapPointList == null || mMapPointList.size() == 0) {
			return result;
		}

		for (MapPointVo vo : mMapPointList) {
			Rect displayRect = getMapPointRect(vo, mScale, mOffset);
			// Hidden labels, those that lose to a higher-priority overlap, cannot be tapped even
			// when the tap is inside their rectangle.
			if (displayRect.contains(mSingleTapMovePos.x, mSingleTapMovePos.y) && shouldBeDrawnKoban(vo)) {
				mSelectedMapPointVo = vo;
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * 選択された小判と重なっている小判のリストを取得する。
	 * 
	 * @return 選択された小判リスト
	 */
	private List<MapPointVo> getSelectedMapPointList() {
		// The result includes the selected label itself, since its rectangle is non-empty and
		// intersects itself, plus every label overlapping it, including hidden ones.
		List<MapPointVo> result = new ArrayList<MapPointVo>();
		Rect selectedRect = getMapPointRect(mSelectedMapPointVo, mScale, mOffset);
		for (MapPointVo vo : mMapPointList) {
			Rect target = getMapPointRect(vo, mScale, mOffset);
			if (Rect.intersects(selectedRect, target)) {
				result.add(vo);
			}
		}
		return result;
	}

	/**
	 * カーソルが表示するマップリストをセットする。
	 * 
	 * @param mapPointList
	 *            表示するマップリスト
	 */
	public void setMapPointList(List<MapPointVo> mapPointList) {
		synchronized (KOBAN_LOCK) {
			// Takes the lock so the list is not swapped while drawKoban is iterating it.
			mMapPointList = mapPointList;
		}
	}

	/** カーソルが表示するリストをクリアする。 */
	public void clearMapPointList() {
		synchronized (KOBAN_LOCK) {
			// Clears the list object last passed to setMapPointList, which is the caller's own
			// list.
			mMapPointList.clear();
		}
	}

	/**
	 * 施設のリスト
	 * 
	 * @param mapRectList
	 */
	public void setMapRectList(List<MapRectVo> mapRectList) {
		// Stored without KOBAN_LOCK; drawMapRect reads it on each frame.
		mMapRectList = mapRectList;
	}

	/** 施設リストをクリア */
	public void clearMapRectList() {
		mMapRectList.clear();
	}

	/** アニメーションを動かす */
	private void animateRotate() {
		mAnimationRotate.animate();
	}

	/** アニメーションを動かす */
	private void animateRotatePresent() {
		mAnimationRotatePresent.animate();
	}

	/** アニメーションを動かす */
	private void animateWinker() {
		mAnimationWinker.animate();
	}

	/** アニメーションを停止する */
	private void stopAnimateWinker() {
		mAnimationWinker.stop();
	}

	/**
	 * アニメーションを動かす
	 * 
	 * @param index
	 *            スポットアイコンインデックス
	 */
	private void animateSpot(int index) {
		mAnimationSpot[index].animate();
	}

	/**
	 * アニメーションを停止する
	 * 
	 * @param index
	 *            スポットアイコンインデックス
	 */
	@SuppressWarnings("unused")
	private void stopAnimateSpot(int index) {
		mAnimationSpot[index].stop();
	}

	/** アニメーションを動かす */
	private void animateSpotStart() {
		mAnimationSpotStart.animate();
	}

	/** アニメーションを停止する */
	private void stopAnimateSpotStart() {
		mAnimationSpotStart.stop();
	}

	/** 描画処理 */
	@Override
	protected void doDraw() {
		SurfaceHolder h = super.getHolder();
		Canvas canvas;
		// lockCanvas returns null when the surface is not available, and the frame is then
		// skipped.
		canvas = h.lockCanvas();
		if (canvas != null) {
			float scale = mScale;
			// The offset is copied once, so every layer in this frame uses the same scale and
			// position.
			Point offset = new Point(mOffset.x, mOffset.y);
			Rect clipRect = new Rect(0, 0, getWidth(), getHeight());
			canvas.clipRect(clipRect);

			// Layers are painted back to front; the spot pins and direction triangle come last and
			// appear on top.
			drawBackground(canvas);
			drawMap(canvas, scale, offset);
			drawMapRect(canvas, scale, offset);
			drawKoban(canvas, scale, offset);
			drawNavigationLine(canvas, scale, offset);
			drawHeadingUpGradientCircle(canvas);
			drawHeadingUpWinkers(canvas);
			drawAccuracyCircle(canvas, scale, offset);
			drawPresentPosIcon(canvas, scale, offset);
			drawSpotStart(canvas, scale, offset);
			drawSpot(canvas, scale, offset);
			drawPresentPosQuarter(canvas, scale, offset);

			h.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * 背景を描画
	 * 
	 * @param canvas
	 *            キャンバス
	 */
	private void drawBackground(Canvas canvas) {
		// 背景
		canvas.drawBitmap(mBitmapBackground, new Rect(0, 0, mBitmapBackground.getWidth(), mBitmapBackground.getHeight()), new Rect(0, 0,
				getWidth(), getHeight()), null);
	}

	/**
	 * 地図を描画
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	@Override
	protected void drawMap(Canvas canvas, float scale, Point offset) {
		// スケール
		Matrix matrix = new Matrix();
		// The scale is applied first, then the rotation about the view centre, so tiles can be
		// drawn in map units plus offset.
		matrix.postScale(scale, scale);

		// 回転
		matrix.postRotate(mAnimationRotate.getValue(), getWidth() / 2, getHeight() / 2);

		canvas.save();
		canvas.concat(matrix);

		// 画像を表示する矩形領域を計算
		Rect drawRect = new Rect(0, 0, getWidth(), getHeight());
		// 回転時は外接矩形にする
		if (mAnimationRotate.getValue() != 0) {
			// When rotated, the visible area grows to the circumscribed rectangle, so corners
			// revealed by the rotation still get tiles.
			drawRect = MapUtil.getRotateCircumscribeRect(drawRect, (int) mAnimationRotate.getValue());
		}
		// Converts the screen rectangle to map units and shifts it by the offset, giving the map
		// area in view.
		drawRect = MapUtil.getScaleRect(drawRect, scale);

		// マップ座標のスクロール座標に合わせ矩形領域を移動
		drawRect.offset(-offset.x, -offset.y);

		// 表示する画像ファイルの選択
		int fromCol = drawRect.left / mTileMapWidth;
		int fromRow = drawRect.top / mTileMapHeight;
		int toCol = drawRect.right / mTileMapWidth;
		int toRow = drawRect.bottom / mTileMapHeight;

		// ちょうど画像の境界面を指していたら
		if (drawRect.right % mTileMapWidth == 0) {
			toCol--;
		}
		if (drawRect.bottom % mTileMapHeight == 0) {
			toRow--;
		}

		for (int y = fromRow; y <= toRow; y++) {
			for (int x = fromCol; x <= toCol; x++) {

				// マップ左上および右下座標が正の数か
				// 単位は画像・タイルの枚数
				if (x < 0 || y < 0) {
					continue;
				}

				// マップの範囲外のタイルは描画しない
				if (x * mTileMapWidth >= mAllMapWidth || y * mTileMapHeight >= mAllMapHeight) {
					continue;
				}

				// タイル画像の読み込み
				String fileName = Util.getMapImagePath(mWorkingDirPath, mMapImageNamePrefix, x, y);
				Bitmap bitmap = getTileBitmap(fileName);
				// A tile that failed to load is skipped, leaving the background visible there.
				if (bitmap != null) {
					canvas.drawBitmap(bitmap, offset.x + x * mTileMapWidth, offset.y + y * mTileMapHeight, null);
				}
			}
		}
		canvas.restore();
	}

	/**
	 * 現在地を描画
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawPresentPosIcon(Canvas canvas, float scale, Point offset) {
		// 施設外には出さない
		if (mPresentPos.x >= 0 && mPresentPos.x <= mAllMapWidth && mPresentPos.y >= 0 && mPresentPos.y <= mAllMapHeight) {
			int x = MapUtil.getDisplayScaleValue(offset.x + mPresentPos.x, scale) - mBitmapPresentPosIcon.getWidth() / 2;
			int y = MapUtil.getDisplayScaleValue(offset.y + mPresentPos.y, scale) - mBitmapPresentPosIcon.getHeight() / 2;
			canvas.drawBitmap(mBitmapPresentPosIcon, x, y, null);
		}
	}

	/**
	 * 現在地の向きを示す三角形を描画
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawPresentPosQuarter(Canvas canvas, float scale, Point offset) {
		// In heading-up mode the winker lamps show direction, so the triangle is not drawn.
		if (mIsHeadingUpMode) {
			return;
		}

		// 施設外には出さない
		if (mPresentPos.x >= 0 && mPresentPos.x <= mAllMapWidth && mPresentPos.y >= 0 && mPresentPos.y <= mAllMapHeight) {
			int x = MapUtil.getDisplayScaleValue(offset.x + mPresentPos.x, scale);
			int y = MapUtil.getDisplayScaleValue(offset.y + mPresentPos.y, scale);

			Paint paint = new Paint();
			// The gradient runs along the path's own y axis, from the apex at 0 to the base at 50,
			// fading from opaque to transparent.
			LinearGradient gradient = new LinearGradient(0, 0, 0, PRESENT_POS_QUARTER_HEIGHT, new int[] { 0xFFFE6895, 0x00F5BEC9 },
					null, Shader.TileMode.CLAMP);
			paint.setShader(gradient);

			Path path = getPresentPosQuarterPath();
			canvas.save();
			// The translate puts the triangle's apex on the present point, and the rotation turns
			// about that point. At a heading of 0, the added 180 makes the triangle open upward
			// from the icon.
			canvas.rotate(-mAnimationRotatePresent.getValue() + 180, x, y);
			canvas.translate(x - PRESENT_POS_QUARTER_WIDTH / 2F, y);
			canvas.drawPath(path, paint);
			canvas.restore();
		}
	}

	/**
	 * スポットアイコンを描画
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawSpot(Canvas canvas, float scale, Point offset) {
		// Pins are drawn without the map rotation, so they stay upright on screen.
		if (mIsHeadingUpMode) {
			return;
		}
		if (!mIsShowSpot) {
			return;
		}
		if (mSpotData == null) {
			return;
		}

		int index = 0;
		for (Entry<Integer, Point> e : mSpotData.entrySet()) {
			int x = MapUtil.getDisplayScaleValue(e.getValue().x + offset.x, scale);
			int y = MapUtil.getDisplayScaleValue(e.getValue().y + offset.y, scale);
			boolean isSelected = e.getKey() == mSelectedSpotId;
			Bitmap bitmap = isSelected ? mBitmapPinActive : mBitmapPin;
			int srcWidth = bitmap.getWidth();
			int srcHeight = bitmap.getHeight();

			// アニメーション
			if (mAnimationSpot == null || mAnimationSpot[index] == null) {
				continue;
			}

			AnimationCalc animation = mAnimationSpot[index++];
			double ratio;
			// Three-part scale curve for the pin, worked through in the ANIMATE_SPOT_MIN_VALUE
			// comment.
			if (animation.getValue() <= ANIMATE_SPOT_MAX_VALUE) {
				ratio = animation.getValue() / ANIMATE_SPOT_MAX_VALUE;
			} else if (animation.getValue() <= ANIMATE_SPOT_MIN_VALUE) {
				ratio = 1 - (animation.getValue() - ANIMATE_SPOT_MAX_VALUE) / (ANIMATE_SPOT_MIN_VALUE - ANIMATE_SPOT_MAX_VALUE)
						* ANIMATE_SPOT_SCALEDOWN_RATIO;
			} else {
				ratio = 1 - ANIMATE_SPOT_SCALEDOWN_RATIO
						+ (animation.getValue() - ANIMATE_SPOT_MIN_VALUE) / (ANIMATE_SPOT_TO_VALUE - ANIMATE_SPOT_MIN_VALUE)
						* ANIMATE_SPOT_SCALEDOWN_RATIO;
			}

			int dstWidth = (int) (srcWidth * ratio);
			int dstHeight = (int) (srcHeight * ratio);
			int dstX = x - dstWidth / 2;
			// The pin is anchored at bottom centre, so its tip sits on the spot's point.
			int dstY = y - dstHeight;
			Rect src = new Rect(0, 0, srcWidth, srcHeight);
			Rect dst = new Rect(dstX, dstY, dstX + dstWidth, dstY + dstHeight);

			canvas.drawBitmap(bitmap, src, dst, null);
		}
	}

	/**
	 * スポット検索範囲を描画
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawSpotStart(Canvas canvas, float scale, Point offset) {
		// Drawn only for searches around a point, and never in heading-up mode.
		if (mIsHeadingUpMode) {
			return;
		}
		if (!mIsShowSpot) {
			return;
		}
		if (!mIsSearchAroundSpot) {
			return;
		}

		int x = MapUtil.getDisplayScaleValue(offset.x + mSpotStartPos.x, scale);
		int y = MapUtil.getDisplayScaleValue(offset.y + mSpotStartPos.y, scale);
		float ratio = mAnimationSpotStart.getValue();
		// Example: a 1000 px wide view at ratio 0.5 gives radius 300 and alpha (int)127.5 = 127.
		// The circle grows while it fades.
		int radius = (int) (getWidth() * ANIMATION_SPOT_START_RADIUS_RATIO * ratio);
		// Android's RadialGradient rejects a radius of 0 or less, so the first frame at ratio 0
		// draws nothing.
		if (radius != 0) {
			int startColor = Color.argb((int) (255 - 255 * ratio), 255, 0, 0);
			int endColor = Color.argb(0, 255, 255, 255);
			RadialGradient shader = new RadialGradient(x, y, radius, new int[] { startColor, endColor }, null, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(shader);
			Rect rect = new Rect(0, 0, getWidth(), getHeight());
			// Fills the whole view. CLAMP makes everything beyond the radius take the transparent
			// end colour, so only the circle shows.
			canvas.drawRect(rect, paint);

			int centerX = x - mBitmapSpotCenter.getWidth() / 2;
			int centerY = y - mBitmapSpotCenter.getHeight() / 2;
			canvas.drawBitmap(mBitmapSpotCenter, centerX, centerY, null);
		}
	}

	/**
	 * 現在地の精度の円の描画
	 * 
	 * @param canvas
	 * @param scale
	 * @param offset
	 */
	private void drawAccuracyCircle(Canvas canvas, float scale, Point offset) {
		// Example: an accuracy of 20 map units at scale 1.5 gives 30 px, which is drawn; at scale
		// 1.0 it gives 20 px and is skipped.
		float radiusInPixel = mAccuracyPixel * scale;
		// 最小値より小さい場合は描画しない
		if (radiusInPixel < MIN_ACCURACY_RADIUS_PIXEL) {
			return;
		}

		int x = MapUtil.getDisplayScaleValue(offset.x + mPresentPos.x, scale);
		int y = MapUtil.getDisplayScaleValue(offset.y + mPresentPos.y, scale);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.argb(0x19, 0, 0, 0xFF));
		canvas.drawCircle(x, y, radiusInPixel, paint);

		// The same paint is reused; the translucent fill is drawn first, then an opaque outline at
		// the same radius.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(0xFF, 0, 0, 0xFF));
		canvas.drawCircle(x, y, radiusInPixel, paint);
	}

	/**
	 * 現在地アイコンの方向を指す三角形のPathを取得
	 * 
	 * @return 三角形を描くPath
	 */
	private Path getPresentPosQuarterPath() {
		Path path = new Path();

		// The apex sits at the top centre (30, 0), and the base runs along y = 50.
		int x = PRESENT_POS_QUARTER_WIDTH / 2;

		// 底辺の左端 → 底辺の右端 → 頂点 → 底辺の左端
		path.moveTo(0, PRESENT_POS_QUARTER_HEIGHT);
		path.lineTo(PRESENT_POS_QUARTER_WIDTH, PRESENT_POS_QUARTER_HEIGHT);
		path.lineTo(x, 0);
		path.lineTo(0, PRESENT_POS_QUARTER_HEIGHT);
		return path;
	}

	/**
	 * ヘッディングアップモード中央のグラデーションサークルを表示
	 * 
	 * @param canvas
	 *            キャンバス
	 */
	private void drawHeadingUpGradientCircle(Canvas canvas) {
		if (!mIsHeadingUpMode) {
			return;
		}

		int w = getWidth();
		int h = getHeight();

		int cx = w / 2;
		int cy = h / 2;
		// The radius is 0.6 of the width. With null positions the three colours are spread evenly
		// over 0, 0.5 and 1, so the centre half stays clear and it darkens toward the edge.
		int r = (int) (w * 0.6);

		// ＜グラデーション範囲設定＞
		int[] colors = new int[] { 0x00000000, 0x00000000, 0x88000000 };

		RadialGradient shader = new RadialGradient(cx, cy, r, colors, null, Shader.TileMode.CLAMP);

		Paint paint = new Paint();
		paint.setShader(shader);

		Rect rect = new Rect(0, 0, w, h);

		canvas.drawRect(rect, paint);
	}

	/**
	 * ヘッディングアップモード中央のナビランプを表示
	 * 
	 * @param canvas
	 *            キャンバス
	 */
	private void drawHeadingUpWinkers(Canvas canvas) {
		if (!mIsHeadingUpMode) {
			return;
		}
		// 現在表示しているウインカー番号を取得（0 ～ ANIMATE_WINKER_TO_VALUE）
		int winker = (int) Math.floor(mAnimationWinker.getValue());
		// ウインカー位置
		int roundRadius = getWidth() / 2;
		// 地図の回転角度
		int angleRotate = (int) mAnimationRotate.getValue();
		// 現在地からゴールへの絶対角度
		int dx = mNavigationGoalPos.x - mPresentPos.x;
		int dy = mNavigationGoalPos.y - mPresentPos.y;
		// atan2 with screen-style y gives 0 degrees for a goal straight to the right. The map
		// rotation and 90 are added before getAzimuth turns the sum into a lamp index from 0 to 7.
		int angle = (int) Math.toDegrees(Math.atan2(dy, dx));
		// 表示させるウインカーの番号
		int drawIndex = MapUtil.getAzimuth(angleRotate + angle + 90);
		// ウインカー（方向指示）描画
		for (int angleIndex = 0; angleIndex < 360 / WINKER_ANGLE_UNIT; angleIndex++) {
			Bitmap onBitmap, offBitmap;
			float roundPos;
			// Even indices (0, 2, 4, 6) are the cardinal lamps at full size; odd ones are the
			// smaller diagonal lamps placed further out.
			if (angleIndex % 2 == 0) {
				// 上下左右のランプ
				onBitmap = mBitmapWinkerOn;
				offBitmap = mBitmapWinkerOff;
				roundPos = 1.0F;
			} else {
				// 斜めのランプ
				onBitmap = mBitmapWinkerSmallOn;
				offBitmap = mBitmapWinkerSmallOff;
				roundPos = WINKER_CORNER_POS_RATIO;
			}
			int w = onBitmap.getWidth();
			int h = (int) (onBitmap.getHeight() * WINKER_SPACING_RATIO);
			// ゴール方向のランプかどうか
			boolean isDrawTarget;
			isDrawTarget = angleIndex == drawIndex;

			canvas.save();
			// Each group is drawn along the upward axis after rotating the canvas by index times
			// 45 degrees about the view centre.
			canvas.rotate(angleIndex * WINKER_ANGLE_UNIT, getWidth() / 2, getHeight() / 2);
			canvas.translate(getWidth() / 2, getHeight() / 2);

			int x = - w / 2;
			// Example for a 1080 wide view: cardinal lamps start at y = -540 + 5 = -535, diagonal
			// ones at -648 + 5 = -643.
			int y = (int) (- roundRadius * roundPos + WINKER_OUT_MARGIN);
			// The innermost lamp (y + 2h) lights first and the outermost (y) last, so the lit
			// lamps grow outward toward the edge.
			canvas.drawBitmap(isDrawTarget && winker > 0 ? onBitmap : offBitmap, x, y + h * 2, null);
			canvas.drawBitmap(isDrawTarget && winker > 1 ? onBitmap : offBitmap, x, y + h * 1, null);
			canvas.drawBitmap(isDrawTarget && winker > 2 ? onBitmap : offBitmap, x, y + h * 0, null);

			canvas.restore();
		}
	}

	/**
	 * ナビゲーションの履歴・線・ゴールを表示
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawNavigationLine(Canvas canvas, float scale, Point offset) {
		if (!mIsNavigationMode) {
			return;
		}

		// 回転
		Matrix matrix = new Matrix();
		// Route, history and goal rotate with the map, using the same pivot as drawMap.
		matrix.postRotate(mAnimationRotate.getValue(), getWidth() / 2, getHeight() / 2);
		canvas.save();
		canvas.concat(matrix);

		// ナビ履歴
		if (mHistoryList != null && mHistoryList.size() > 0) {
			// Starting at (-1, -1) means the first history point is compared with a point just off
			// the map origin.
			Point lastPos = new Point(-1, -1);
			for (Point p : mHistoryList) {
				int x = MapUtil.getDisplayScaleValue(offset.x + p.x, scale);
				int y = MapUtil.getDisplayScaleValue(offset.y + p.y, scale);
				Point pos = new Point(offset.x + p.x, offset.y + p.y);
				float r = MapUtil.get2PointDistance(lastPos, pos);

				// 任意のピクセル直径よりも離れていれば描画
				if (r >= NAVIGATION_HISTORY_MIN_DISTANCE) {
					x -= mBitmapHistory.getWidth() / 2;
					y -= mBitmapHistory.getHeight() / 2;
					canvas.drawBitmap(mBitmapHistory, x, y, null);
					lastPos.set(pos.x, pos.y);
				}
			}
		}

		// ナビ線描画
		int start_x = MapUtil.getDisplayScaleValue(offset.x + mPresentPos.x, scale);
		int start_y = MapUtil.getDisplayScaleValue(offset.y + mPresentPos.y, scale);
		int last_x = MapUtil.getDisplayScaleValue(offset.x + mNavigationGoalPos.x, scale);
		int last_y = MapUtil.getDisplayScaleValue(offset.y + mNavigationGoalPos.y, scale);

		// マップ内外切り分け
		if (mIsInEitherMap) {
			Paint paint = new Paint();
			paint.setColor(getResources().getColor(R.color.navigation_line));
			paint.setStrokeWidth(NAVIGATION_LINE_WIDTH);
			paint.setAntiAlias(true);

			canvas.drawLine(start_x, start_y, last_x, last_y, paint);
			canvas.drawCircle(start_x, start_y, 2, paint);
			canvas.drawCircle(last_x, last_y, 2, paint);
		}

		// ゴール表示
		int bitmapX = last_x + GOAL_ICON_OFFSET_X;
		int bitmapY = last_y - mBitmapGoalIcon.getHeight() + GOAL_ICON_OFFSET_Y;
		// 回転
		canvas.rotate(-mAnimationRotate.getValue(), last_x, last_y);
		canvas.drawBitmap(mBitmapGoalIcon, bitmapX, bitmapY, null);
		canvas.restore();
	}

	/**
	 * Rectを描画する。
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawMapRect(Canvas canvas, float scale, Point offset) {
		// A null or empty list draws nothing and skips the save and restore.
		if (mMapRectList == null || mMapRectList.size() == 0) {
			return;
		}

		Matrix matrix = new Matrix();
		matrix.postRotate(mAnimationRotate.getValue(), getWidth() / 2, getHeight() / 2);
		canvas.save();
		canvas.concat(matrix);

		for (int i = 0; i < mMapRectList.size(); i++) {
			MapRectVo mapRectvo = mMapRectList.get(i);
			Path path = new Path();
			// Each entry becomes a closed outline through its four points in order, back to point
			// 1.
			path.moveTo(MapUtil.getDisplayScaleValue(offset.x + mapRectvo.getPoint1().x, scale),
					MapUtil.getDisplayScaleValue(offset.y + mapRectvo.getPoint1().y, scale));
			path.lineTo(MapUtil.getDisplayScaleValue(offset.x + mapRectvo.getPoint2().x, scale),
					MapUtil.getDisplayScaleValue(offset.y + mapRectvo.getPoint2().y, scale));
			path.lineTo(MapUtil.getDisplayScaleValue(offset.x + mapRectvo.getPoint3().x, scale),
					MapUtil.getDisplayScaleValue(offset.y + mapRectvo.getPoint3().y, scale));
			path.lineTo(MapUtil.getDisplayScaleValue(offset.x + mapRectvo.getPoint4().x, scale),
					MapUtil.getDisplayScaleValue(offset.y + mapRectvo.getPoint4().y, scale));
			path.lineTo(MapUtil.getDisplayScaleValue(offset.x + mapRectvo.getPoint1().x, scale),
					MapUtil.getDisplayScaleValue(offset.y + mapRectvo.getPoint1().y, scale));

			// 1:赤 2:緑 3:青 4:紫
			if (mapRectvo.getRectColorType() == 1) {
				canvas.drawPath(path, mPaintMapRectRed);
			} else if (mapRectvo.getRectColorType() == 2) {
				canvas.drawPath(path, mPaintMapRectGreen);
			} else if (mapRectvo.getRectColorType() == 3) {
				canvas.drawPath(path, mPaintMapRectBlue);
			} else if (mapRectvo.getRectColorType() == 4) {
				canvas.drawPath(path, mPaintMapRectPurple);
			}
		}
		canvas.restore();
	}

	/**
	 * 小判の表示
	 * 
	 * @param canvas
	 *            キャンバス
	 * @param scale
	 *            倍率
	 * @param offset
	 *            座標
	 */
	private void drawKoban(Canvas canvas, float scale, Point offset) {
		// The whole draw holds KOBAN_LOCK, so setMapPointList and clearMapPointList wait until the
		// frame's labels are done.
		synchronized (KOBAN_LOCK) {
			if (mMapPointList == null || mMapPointList.size() == 0) {
				return;
			}

			Matrix matrix = new Matrix();
			matrix.postRotate(mAnimationRotate.getValue(), getWidth() / 2, getHeight() / 2);
			canvas.save();
			canvas.concat(matrix);

			FontMetrics fontMetrics = mPaintKobanName.getFontMetrics();

			for (int i = 0; i < mMapPointList.size(); i++) {
				MapPointVo mapPointVo = mMapPointList.get(i);
				if (shouldBeDrawnKoban(mapPointVo)) {
					Rect drawRect = getMapPointRect(mapPointVo, scale, offset);
					mDrawableKoban.setBounds(drawRect);
					mDrawableKoban.draw(canvas);
					// The name starts KOBAN_LEFT_OFFSET px in from the label's left edge.
					float x = MapUtil.getDisplayScaleValue(offset.x + mapPointVo.getCenterPointOfKoban().x, scale)
							- (drawRect.right - drawRect.left) / 2 + KOBAN_LEFT_OFFSET;
					// Centres the text vertically. Example: ascent -28 and descent 7 sum to -21,
					// and -21 / 2 = -10, so the baseline sits 10 px below the centre.
					float y = MapUtil.getDisplayScaleValue(offset.y + mapPointVo.getCenterPointOfKoban().y, scale)
							- ((int) (fontMetrics.ascent + fontMetrics.descent)) / 2;
					canvas.drawText(mapPointVo.getName(), x, y, mPaintKobanName);
				}
			}
			canvas.restore();
		}
	}

	/**
	 * 小判が表示される時、同じ座標領域にある他の小判の優先順位を比較し、自重なりしないようにする。
	 * 
	 * @param target
	 * @return 小判を表示してもいいかどうか
	 */
	private boolean shouldBeDrawnKoban(MapPointVo target) {
		// A label is hidden when it overlaps one with a smaller priority number that is itself
		// shown. Recursion ends because each step moves to a strictly smaller priority, and equal
		// priorities never hide each other.
		Rect targetRect = getMapPointRect(target, mScale, mOffset);
		for (int i = 0; i < mMapPointList.size(); i++) {
			MapPointVo vo = mMapPointList.get(i);
			if (!target.equals(vo)) {
				Rect voRect = getMapPointRect(vo, mScale, mOffset);
				// Example: A (priority 1) overlaps B (2), and B overlaps C (3), but A does not
				// overlap C. A is shown, B is hidden, and C is shown because B is not.
				if (Rect.intersects(targetRect, voRect)) {
					if (target.getPriority() > vo.getPriority()) {
						if (shouldBeDrawnKoban(vo)) {
							return false;
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Builds the label's screen rectangle in unrotated screen coordinates, centred on its point:
	 * the name width plus 75 px wide and 44 px high. Example: a 120 px name gives 195 px, with
	 * left = cx - 97 and right = cx + 97.
	 */
	private Rect getMapPointRect(MapPointVo mapPointVo, float scale, Point offset) {
		int kobanWidth = (int) mPaintKobanName.measureText(mapPointVo.getName()) + KOBAN_WIDTH;
		int halfKobanHeight = KOBAN_HEIGHT / 2;
		int left = MapUtil.getDisplayScaleValue(offset.x + mapPointVo.getCenterPointOfKoban().x, scale) - kobanWidth / 2;
		int top = MapUtil.getDisplayScaleValue(offset.y + mapPointVo.getCenterPointOfKoban().y, scale) - halfKobanHeight;
		int right = MapUtil.getDisplayScaleValue(offset.x + mapPointVo.getCenterPointOfKoban().x, scale) + kobanWidth / 2;
		int bottom = MapUtil.getDisplayScaleValue(offset.y + mapPointVo.getCenterPointOfKoban().y, scale) + halfKobanHeight;
		return new Rect(left, top, right, bottom);
	}

}
