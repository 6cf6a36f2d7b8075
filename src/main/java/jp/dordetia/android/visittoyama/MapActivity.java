/*
 * Shows one of several georeferenced raster maps from a per-publication spot database, and draws
 * the device position, search results and links to other maps on it. It also runs a simple
 * navigation mode toward a chosen spot. Loading waits for the first window focus so view sizes are
 * known; changeMap then builds the Conversion between latitude/longitude and map pixels, which
 * most other methods reuse through mConversion and mActiveMapListVo. Around, bookmark and detail
 * searches fill mResultList, partly on worker threads, and hand over to the UI thread, which fills
 * the horizontal list and the map markers through addSearchResultList. Location updates,
 * orientation events and a separate render thread, started by initMap or onResume, drive position,
 * rotation and redraws while the activity is resumed.
 */
package jp.dordetia.android.visittoyama;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import jp.dordetia.android.visittoyama.adapter.DialogChangeMapAdapter;
import jp.dordetia.android.visittoyama.adapter.SearchResultListAdapter;
import jp.dordetia.android.visittoyama.listener.OnTileMapViewListener;
import jp.dordetia.android.visittoyama.sqlite.LocalDb;
import jp.dordetia.android.visittoyama.sqlite.SpotDb;
import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.Conversion;
import jp.dordetia.android.visittoyama.util.Coords;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.HistoryList;
import jp.dordetia.android.visittoyama.util.MapUtil;
import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.util.Util;
import jp.dordetia.android.visittoyama.view.AroundSearchDialogButton;
import jp.dordetia.android.visittoyama.view.CompasView;
import jp.dordetia.android.visittoyama.view.FukidashiView;
import jp.dordetia.android.visittoyama.view.HorizontalListView;
import jp.dordetia.android.visittoyama.view.HorizontalListView.OnScrollFinishListener;
import jp.dordetia.android.visittoyama.view.PointToDistanceView;
import jp.dordetia.android.visittoyama.view.TileMapView;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;
import jp.dordetia.android.visittoyama.vo.GenreMasterVo;
import jp.dordetia.android.visittoyama.vo.MapListVo;
import jp.dordetia.android.visittoyama.vo.MapPointVo;
import jp.dordetia.android.visittoyama.vo.MapRectVo;
import jp.dordetia.android.visittoyama.vo.SearchResultVo;
import jp.dordetia.android.visittoyama.vo.SpotVo;

/**
 * Acts as its own listener for location, sensor, tile-map gestures, clicks, list items and list
 * scrolling, and as the Runnable of the render loop, so all of these callbacks read and write the
 * same fields declared below.
 */
public class MapActivity
    extends BaseLocationActivity
    implements LocationListener,
        OnTileMapViewListener, OnClickListener,
        OnItemClickListener, OnScrollFinishListener,
        Runnable, SensorEventListener {

  /**
   * View id given to every category button built in createDialogSearchAroundButtonsForDynamic;
   * onClick matches this id and tells the buttons apart by the GenreMasterVo stored as each one's
   * tag.
   */
  private static final int ID_SEARCH_AROUND_BUTTON_FOR_DYNAMIC_CATEGORY = 1;

  /**
   * While mHistoryList holds fewer than this many entries, addHistory uses
   * Constants.History.DISTANCE_10 as its spacing threshold; after that it uses DISTANCE_20.
   */
  private static final int HISTORY_DISTANCE_10_SAVE_COUNT = 10;

  private RelativeLayout mMapLayoutRoot;
  private LinearLayout mMapLayoutNavi;
  private TileMapView mTileMapView;
  private CompasView mCompasView;
  private HorizontalListView mListView;
  private FukidashiView mLayoutFukidashi;
  private PointToDistanceView mPointToDistanceView;

  private TextView mTxtTitle;
  private TextView mTxtFukidashiName;
  private TextView mNaviGoalTitle;
  private TextView mNaviGoalDistance;
  private ImageButton mBtnToPresentPlace;
  private ImageButton mBtnToLargeMap;
  private ImageButton mBtnFukidashiSetGoal;
  private ImageButton mBtnFukidashiGoogleMap;
  private ImageButton mBtnFukidashiItemDetail;

  private LinearLayout mLayoutHeader;
  private RelativeLayout mLayoutAddFavorite;
  private LinearLayout mLayoutFooterMenuTitle;
  private LinearLayout mLayoutFooterMenuPlanning;
  private LinearLayout mLayoutFooterMenuNavigation;
  private ImageView mImgFooterMenuTitle;
  private ImageView mImgWinkerPush;
  private ImageView mNaviGoalImg;
  private ImageView mGpsStatusImg;

  private ImageButton mBtnBackMenu;
  private ImageButton mBtnAddFavorite;

  /**
   * Publication id from the launching intent; it selects the working directory and database file
   * and is passed on to the favourite, detail and bookmark-delete paths.
   */
  private String mPublishId;
  /**
   * Render thread handle: run keeps looping only while this field still refers to its own thread,
   * so setting it to null or to a new thread ends the old loop. volatile so the render thread sees
   * that change.
   */
  private volatile Thread mThread = null;
  private SpotDb mSpotDb = null;
  private LocationManager mLocationManager = null;
  private String mDbFilePath = null;
  private Coords mCoords = null;
  /**
   * Value of the spot_id extra, -1 when absent; together with mIsSearchSpot it decides in initMap
   * whether a spot (true) or a bookmark sequence number (false) is opened.
   */
  private int mSearchedSpotId = -1;
  private boolean mIsSearchSpot = false;

  /**
   * List obtained from HistoryList.getInstance() holding positions passed during navigation;
   * addHistory appends to it and stopNavigationMode clears it.
   */
  private List<PointD> mHistoryList = HistoryList.getInstance();

  private String mWorkingDir;

  private List<MapListVo> mMapList;
  /**
   * Map now shown. It is compared with other MapListVo entries by equals and by getNo, and its
   * corners decide which points count as inside the active map.
   */
  private MapListVo mActiveMapListVo;
  /**
   * Entries built by onTapKoban when several kobans are tapped at once; read by the dialog that
   * createDialogChangeMapFromKoban builds.
   */
  private List<MapListVo> mSelectedMapPointList;
  /**
   * Current search results, replaced as a whole by each search (sometimes from a worker thread)
   * and set to null by removeSearchResultList.
   */
  private List<SearchResultVo> mResultList;
  /**
   * Result that the fukidashi, the navigation goal and the detail buttons refer to; set by list
   * taps, marker taps and the detail searches.
   */
  private SearchResultVo mActiveSpotVo;

  /**
   * Converter for the active map, rebuilt by changeMap; it is null until the first map loads,
   * which refleshPresentPos and onLocationChanged check before using it.
   */
  private Conversion mConversion;
  /**
   * Navigation goal as (latitude, longitude); set in startNavigationModeExecute and set to null in
   * stopNavigationMode.
   */
  private PointD mGoalLL = new PointD(0, 0);
  /**
   * Centre of the last around search: the present position on a re-search, otherwise the map point
   * under the view centre. showTileMapViewSpot marks it on the map.
   */
  private PointD mSpotStartLL = new PointD(0, 0);

  /**
   * Position of the last recorded history point. It starts at (0, 0), so the first navigation
   * position is measured against that point.
   */
  private PointD mLastHistoryLL = new PointD(0, 0);
  /**
   * Latitude and longitude under the last long press, sent as the Latitude and Longitude extras
   * when adding a favourite.
   */
  private PointD mFavoriteLL = new PointD(0, 0);
  /**
   * Map offset at the last long press, or (-1, -1) while no pin is shown; hideAddBookmarkIcon and
   * onDoubleLongPress test this pair before hiding the pin.
   */
  private Point mLongPressedOffset = new Point(-1, -1);

  /**
   * Tile view size captured on the first window focus. changeMap uses half of each value to place
   * the initial point, so both must be set before the first changeMap.
   */
  private int mMapViewWidth;
  private int mMapViewHeight;

  private boolean mIsFollowMode = false; // 現在地追従モードか否か
  private boolean mIsNavigationMode = false; // ナビゲーションモードか否か
  private boolean mIsSupportedWinkerMode; // ウインカーモード（画面一杯で進行状態を表示するモード）の対応有無
  private boolean mCanAddDistanceView = true; // 二点間の距離表示を追加できるか否か
  private boolean mIsHeadingUpMode = false;
  /**
   * Starts true so onLocationChanged ignores updates until the first changeMap finishes; changeMap
   * sets it true on entry and false on exit.
   */
  private boolean mIsChangingMap = true;
  private boolean mIsVisibleItems = true;
  private boolean mIsVisibleFooterMenu = false;
  private boolean mIsReSearch = false; // 再検索か否か
  /**
   * True until the first onWindowFocusChanged, which loads the map. onResume starts a render
   * thread only once this is false, leaving the first start to initMap.
   */
  private boolean mIsFirstOnWindowFocusChanged = true;

  /**
   * 現在地がいずれかの地図内にあるか否か
   */
  private boolean mIsInEitherMap = false;

  /**
   * Set once the arrival dialog has appeared, so checkArrivalGoalPoint shows it at most once per
   * navigation; startNavigationModeExecute resets it.
   */
  private boolean mIsShownArrivalGoalDialog = false;
  /**
   * Kind of list now shown (NONE, AROUND, BOOKMARK or DETAIL); it decides which id keys the
   * markers and results use and which menu button is highlighted.
   */
  private int mSearchType = Constants.SearchResultType.NONE;
  /**
   * Large category of the last around search, -1 when there is none or after the list is removed;
   * a present-place tap reuses it to re-run the search from the present position.
   */
  private int mLastSearchLargeCategoryCode = -1;

  /**
   * Only builds views and reads the intent; the map itself is loaded later in
   * onWindowFocusChanged, once view sizes are known.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    init();
  }

  /**
   * Inflates the layout and wires the listeners, then reads the PublishId, spot_id and
   * isSearchSpot extras and derives the working directory and database path from the publication
   * id.
   */
  private void init() {
    setContentView(R.layout.map);
    initUIInstance();
    initListener();
    mPublishId = getIntent().getStringExtra("PublishId");
    mSearchedSpotId = getIntent().getIntExtra("spot_id", -1);
    mIsSearchSpot = getIntent().getBooleanExtra("isSearchSpot", false);
    // Both paths depend on mPublishId, so the extra is read before them.
    mWorkingDir = FileUtil.getWorkingDirectoryPath(getApplicationContext(), mPublishId);
    mDbFilePath = FileUtil.getDbFilePath(getApplicationContext(), mPublishId);

    mCoords = new Coords();

    mLocationManager =
        (LocationManager)getSystemService(Context.LOCATION_SERVICE);
  }

  /**
   * Looks up every view used later; a view missing from R.layout.map leaves its field null.
   */
  private void initUIInstance() {
    mTileMapView = (TileMapView)findViewById(R.id.tileMapView);
    mCompasView = (CompasView)findViewById(R.id.compasView);

    mListView = (HorizontalListView)findViewById(R.id.mapLayoutListView);
    mTxtTitle = (TextView)findViewById(R.id.mapTxtTitleLabel);
    mImgFooterMenuTitle = (ImageView)findViewById(R.id.mapImgFooterMenuTitle);
    mLayoutHeader = (LinearLayout)findViewById(R.id.mapLayoutHeader);
    mBtnToPresentPlace = (ImageButton)findViewById(R.id.mapBtnToPresentPlace);
    mBtnToLargeMap = (ImageButton)findViewById(R.id.mapBtnToLargeMap);
    mBtnFukidashiSetGoal = (ImageButton)findViewById(R.id.mapFukidashiBtnSetGoal);
    mBtnFukidashiGoogleMap = (ImageButton)findViewById(R.id.mapFukidashiBtnGoogleMap);
    mBtnFukidashiItemDetail = (ImageButton)findViewById(R.id.mapFukidashiBtnDetail);
    mLayoutAddFavorite = (RelativeLayout)findViewById(R.id.mapLayoutAddFavorite);
    mLayoutFooterMenuTitle = (LinearLayout)findViewById(R.id.mapLayoutFooterMenuTitle);
    mLayoutFooterMenuPlanning = (LinearLayout)findViewById(R.id.mapLayoutFooterMenuPlanning);
    mLayoutFooterMenuNavigation = (LinearLayout)findViewById(R.id.mapLayoutFooterMenuNavigation);
    mLayoutFukidashi = (FukidashiView)findViewById(R.id.mapLayoutFukidashi);
    mTxtFukidashiName = (TextView)findViewById(R.id.mapTxtFukidashiName);
    mImgWinkerPush = (ImageView)findViewById(R.id.mapImgWinkerPush);
    mBtnBackMenu = (ImageButton)findViewById(R.id.mapBtnBackMenu);
    mBtnAddFavorite = (ImageButton)findViewById(R.id.mapBtnAddFavorite);
    mMapLayoutNavi = (LinearLayout)findViewById(R.id.mapLayoutNavi);
    mNaviGoalImg = (ImageView)findViewById(R.id.goalImage);
    mNaviGoalTitle = (TextView)findViewById(R.id.mapGoalTitle);
    mNaviGoalDistance = (TextView)findViewById(R.id.mapGoalDistance);
    mGpsStatusImg = (ImageView)findViewById(R.id.gpsStatus);
    mMapLayoutRoot = (RelativeLayout)findViewById(R.id.mapLayoutRoot);
  }

  /**
   * Routes all buttons, the compass and the footer title to onClick, tile-map gestures to the
   * OnTileMapViewListener methods, and list taps and scrolls to onItemClick and onScroll.
   */
  private void initListener() {
    mTileMapView.setOnMapMovedListener(this);

    mCompasView.setOnClickListener(this);
    mBtnToPresentPlace.setOnClickListener(this);
    mBtnToLargeMap.setOnClickListener(this);
    mBtnFukidashiSetGoal.setOnClickListener(this);
    mBtnFukidashiGoogleMap.setOnClickListener(this);
    mBtnFukidashiItemDetail.setOnClickListener(this);

    mBtnBackMenu.setOnClickListener(this);
    mBtnAddFavorite.setOnClickListener(this);

    ((ImageButton)findViewById(R.id.mapBtnMenuFavorite))
        .setOnClickListener(this);
    ((ImageButton)findViewById(R.id.mapBtnMenuSearchAround))
        .setOnClickListener(this);
    ((ImageButton)findViewById(R.id.mapBtnMenuChangeMap))
        .setOnClickListener(this);
    ((ImageButton)findViewById(R.id.mapBtnMenuReturn))
        .setOnClickListener(this);

    ((Button)findViewById(R.id.mapBtnMenuFinishNavigate))
        .setOnClickListener(this);
    ((ImageView)findViewById(R.id.goalImage))
        .setOnClickListener(this);
    mImgFooterMenuTitle.setOnClickListener(this);

    mListView.setOnItemClickListener(this);
    mListView.setOnScrollFinishListener(this);
  }

  /**
   * Opens the spot database and reads the map list, then picks the first map: the most detailed
   * map holding the searched spot or bookmark, or else the map with sort number 1. It then starts
   * the render thread and opens the footer menu if it is closed.
   */
  private void initMap() {
    mSpotDb = new SpotDb(getApplicationContext(), mDbFilePath);
    mMapList = mSpotDb.getMapList();

    if (mIsSearchSpot && mSearchedSpotId != -1) {
      // Passing the present position lets getSpotData fill the distance; the most detailed map
      // holding the spot is opened before the detail is shown.
      SpotVo spotVo = mSpotDb.getSpotData(mSearchedSpotId, mPresentLL.x, mPresentLL.y);
      changeMap(getLargestMapSortNo(new PointD(spotVo.getLatitude(), spotVo.getLongitude())));
      searchSpotDetail(mSearchedSpotId, true);
    } else if (!mIsSearchSpot && mSearchedSpotId != -1) {
      LocalDb localDb = new LocalDb(getApplicationContext());
      BookmarkVo bookmarkVo = localDb.getOneBookmarkList(mSearchedSpotId);
      changeMap(getLargestMapSortNo(new PointD(bookmarkVo.getLatitude(), bookmarkVo.getLongitude())));
      searchBookmarkDetail(mSearchedSpotId, true);
    } else {
      changeMap(1);
    }

    // The first render thread starts here; later ones come from onResume.
    mThread = new Thread(this);
    mThread.start();

    if (!mIsVisibleFooterMenu) {
      changeVisibleStateFooterMenu();
    }
  }

  /**
   * Switches to the most detailed other map that fully contains the active map and keeps the
   * current view centre. Among maps whose area includes all four corners of the active map, the
   * smallest scale wins: with containers at 50000 and 100000 the 50000 map is chosen. With no
   * container targetSortNo stays -1, which matches no sort number, so changeMap leaves the map as
   * it is.
   */
  private void moveToLargeMap() {
    int targetSortNo = -1;
    int smallestScale = Integer.MAX_VALUE;

    PointD point1 = new PointD(mActiveMapListVo.getPoint1Lat(), mActiveMapListVo.getPoint1Lon());
    PointD point2 = new PointD(mActiveMapListVo.getPoint2Lat(), mActiveMapListVo.getPoint2Lon());
    PointD point3 = new PointD(mActiveMapListVo.getPoint3Lat(), mActiveMapListVo.getPoint3Lon());
    PointD point4 = new PointD(mActiveMapListVo.getPoint4Lat(), mActiveMapListVo.getPoint4Lon());

    for (MapListVo vo : mMapList) {
      if (!mActiveMapListVo.equals(vo)) {
        if (isInMap(vo, point1) && isInMap(vo, point2) && isInMap(vo, point3) && isInMap(vo, point4)) {
          if (vo.getScale() < smallestScale) {
            smallestScale = vo.getScale();
            targetSortNo = vo.getSort();
          }
        }
      }
    }

    // The view centre is turned from map pixels into latitude/longitude with the current
    // conversion before switching, so the new map opens on the same place.
    Point centerPoint = mTileMapView.getDisplayCenterPos();
    PointF centerLL = mConversion.convertLocalToGlobal2(new PointF(centerPoint.x, centerPoint.y));

    changeMap(targetSortNo, new PointD(centerLL.x, centerLL.y));
  }

  /**
   * Finds the MapListVo whose number equals the point's map number and switches to its sort
   * number. Database map points jump to their own coordinate; generated ones open on the map's
   * base point, or at the map's default position when the base point is (0, 0). A map number that
   * matches no map does nothing.
   */
  private void changeMapForMapNo(MapPointVo mapPointVo) {
    // MapNo->SortNoの対応を取得する
    for (MapListVo mapListVo : mMapList) {
      if (mapPointVo.getMapNo() == mapListVo.getNo()) {
        if (mapPointVo.isMapPointData()) {
          changeMap(
              mapListVo.getSort(),
              new PointD(mapPointVo.getLatitude(), mapPointVo.getLongitude()));
        } else {
          if (mapListVo.getBasePointLat() == 0.0 && mapListVo.getBasePointLon() == 0.0) {
            changeMap(mapListVo.getSort());
          } else {
            changeMap(
                mapListVo.getSort(),
                new PointD(mapListVo.getBasePointLat(),
                           mapListVo.getBasePointLon())
                );
          }
        }
        break;
      }
    }
  }

  /**
   * 地図を切り替える
   * 
   * @param sortNo 切り替え先の地図のSortNo
   */
  private void changeMap(int sortNo) {
    changeMap(sortNo, null);
  }

  /**
   * Switches the active map and positions it. When sortNo names the map already shown, only the
   * title, the progress dialog and the present position are refreshed; when it matches no map,
   * nothing is replaced. Synchronized so two calls cannot run the rebuild of mActiveMapListVo and
   * mConversion at the same time.
   */
  private synchronized void changeMap(int sortNo, PointD initialLL) {
    // Raised first so onLocationChanged skips updates while the map and its conversion are being
    // replaced.
    mIsChangingMap = true;

    // The message goes through the bundle because createDialogProgress reads bundle_key_message.
    Bundle args = new Bundle();
    args.putString("bundle_key_message", getString(R.string.map_dialog_progress_message_change_map));
    showDialog(R.id.dialog_progress, args);

    for (int i = 0; i < mMapList.size(); i++) {
      if (sortNo == mMapList.get(i).getSort()) {
        // Comparing map numbers rather than objects avoids reloading the map already shown.
        if (mActiveMapListVo == null || mActiveMapListVo.getNo() != mMapList.get(i).getNo()) {
          mActiveMapListVo = mMapList.get(i);
          // Outlines and kobans of the previous map are dropped; the worker thread below supplies
          // the new ones.
          mTileMapView.clearMapPointList();
          mTileMapView.clearMapRectList();

          boolean hasLargeMap = hasLargeMap();
          mBtnToLargeMap.setEnabled(hasLargeMap);
          mBtnToLargeMap.setAlpha(hasLargeMap ? 255 : 128);

          // Corner and base points go into Conversion as (longitude, latitude), while
          // geoPointToPixel takes (latitude, longitude); each call must use its own order.
          PointD point1 = new PointD(mActiveMapListVo.getPoint1Lon(), mActiveMapListVo.getPoint1Lat());
          PointD point2 = new PointD(mActiveMapListVo.getPoint2Lon(), mActiveMapListVo.getPoint2Lat());
          PointD point3 = new PointD(mActiveMapListVo.getPoint3Lon(), mActiveMapListVo.getPoint3Lat());
          PointD point4 = new PointD(mActiveMapListVo.getPoint4Lon(), mActiveMapListVo.getPoint4Lat());

          PointD basePoint = new PointD(mActiveMapListVo.getBasePointLon(), mActiveMapListVo.getBasePointLat());

          mConversion = new Conversion(
              point1, point2, point3, point4,
              basePoint,
              mActiveMapListVo.getWidth(),
              mActiveMapListVo.getHeight()
              );

          // The compass base angle follows the rotation of the new map's conversion.
          mCompasView.setBaseAngle(mConversion.getAngle());

          // inJustDecodeBounds reads only the size of the image at indices (0, 0) without loading
          // its pixels; that size is passed to setMapData with the full map size.
          BitmapFactory.Options options = new BitmapFactory.Options();
          options.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(Util.getMapImagePath(mWorkingDir, mActiveMapListVo.getMapIndex(), 0, 0), options);

          int width = options.outWidth;
          int height = options.outHeight;

          mTileMapView.setMapData(mActiveMapListVo.getWidth(), mActiveMapListVo.getHeight(),
              width, height,
              mWorkingDir, mActiveMapListVo.getMapIndex(), getApplicationContext());

          // スポットを配置する
          if (mListView.hasData()) {
            // Markers are placed again because their pixel positions belong to the old map's
            // conversion.
            hideTileMapViewSpot();
            showTileMapViewSpot();
          }

          // 初期表示位置
          Point initialPoint;

          // A requested position wins. Otherwise the base point is used, but only when both of its
          // coordinates are nonzero. Otherwise the map's pixel centre is used, e.g. (1000, 750)
          // for a 2000 by 1500 map.
          if (initialLL != null) {
            initialPoint = mConversion.geoPointToPixel(initialLL);
          } else {
            if (basePoint.x != 0 && basePoint.y != 0) {
              // basePoint holds (longitude, latitude), so its parts are swapped back into
              // (latitude, longitude) here.
              initialPoint = mConversion.geoPointToPixel(new PointD(basePoint.y, basePoint.x));
            } else {
              initialPoint = new Point(
                  mActiveMapListVo.getWidth() / 2,
                  mActiveMapListVo.getHeight() / 2
                  );
            }
          }

          // The offset is the negated pixel position of the initial point, shifted by half the
          // view size, each half passed through MapUtil.getMapScaleValue at the current zoom.
          int x = -initialPoint.x + MapUtil.getMapScaleValue(mMapViewWidth / 2, mTileMapView.getScale());
          int y = -initialPoint.y + MapUtil.getMapScaleValue(mMapViewHeight / 2, mTileMapView.getScale());

          mTileMapView.setOffsetWithAnimationStop(new Point(x, y));

          // 現在地
          Point p = new Point(mConversion.geoPointToPixel(mPresentLL));
          // The mIsInEitherMap value from the last check is used here; refleshPresentPos at the
          // end recomputes it and sets the marker again.
          mTileMapView.setPresentPos(p, mIsInEitherMap);

          // A running navigation keeps its goal marker because mGoalLL is projected again onto the
          // new map.
          if (mIsNavigationMode) {
            mTileMapView.startNavigationMode(mConversion.geoPointToPixel(mGoalLL), mIsInEitherMap);
          }

          // Outlines and kobans are built on a worker thread, which reads mConversion and
          // mActiveMapListVo when it runs. Databases that have the map point table also supply
          // stored kobans; the others get only generated ones.
          new Thread(new Runnable() {
            @Override
            public void run() {
              if (mSpotDb.isExistsTblMapPoint()) {
                setIncludedMapLine();
              } else {
                setIncludedMapLineForOldDb();
              }
            }
          }).start();

          System.gc();
        } else {
          // The same map was requested, so there is nothing to rebuild.
          removeDialog(R.id.dialog_progress);
        }
        break;
      }
    }

    if (mActiveMapListVo != null) {
      mTxtTitle.setText(mActiveMapListVo.getName());
    }

    // The progress dialog is removed on every path, including when no map matched.
    removeDialog(R.id.dialog_progress);
    refleshPresentPos();
    mIsChangingMap = false;
  }

  /**
   * Reports whether any other map contains all four corners of the active map; changeMap uses the
   * answer to enable the large-map button or dim it (alpha 255 or 128).
   */
  private boolean hasLargeMap() {
    PointD point1 = new PointD(mActiveMapListVo.getPoint1Lat(), mActiveMapListVo.getPoint1Lon());
    PointD point2 = new PointD(mActiveMapListVo.getPoint2Lat(), mActiveMapListVo.getPoint2Lon());
    PointD point3 = new PointD(mActiveMapListVo.getPoint3Lat(), mActiveMapListVo.getPoint3Lon());
    PointD point4 = new PointD(mActiveMapListVo.getPoint4Lat(), mActiveMapListVo.getPoint4Lon());

    for (MapListVo vo : mMapList) {
      if (!vo.equals(mActiveMapListVo)) {
        if (isInMap(vo, point1) && isInMap(vo, point2) && isInMap(vo, point3) && isInMap(vo, point4)) {
          return true;
        }
      }
    }

    return false;
  }

  /**
   * 包含地図の枠線を作成する
   */
  private void setIncludedMapLine() {
    // 小板
    List<MapPointVo> mapPointList = new ArrayList<MapPointVo>();
    // 包含地図領域
    List<MapRectVo> mapRectList = new ArrayList<MapRectVo>();

    // Included maps are other maps lying fully inside the active map; nested ones are then dropped
    // so only the outermost get an outline and a koban.
    List<MapListVo> includedList = getIncludedMapList();

    List<MapListVo> excludedNextedMapList = excludeNestedMap(includedList);

    // 小板用のリストを作成する
    for (int i = 0; i < excludedNextedMapList.size(); i++) {
      MapListVo vo = excludedNextedMapList.get(i);

      PointD point1 = new PointD(vo.getPoint1Lat(), vo.getPoint1Lon());
      PointD point2 = new PointD(vo.getPoint2Lat(), vo.getPoint2Lon());
      PointD point3 = new PointD(vo.getPoint3Lat(), vo.getPoint3Lon());
      PointD point4 = new PointD(vo.getPoint4Lat(), vo.getPoint4Lon());

      // Each koban sits at the midpoint of corners 1 and 3 in active-map pixels and takes its list
      // index as priority.
      MapPointVo mapPointVo = createMapPointVo(vo,
          mConversion.geoPointToPixel(point1),
          mConversion.geoPointToPixel(point3),
          i);
      // Generated entries are flagged false, so changeMapForMapNo opens them at the map's base
      // point rather than at a stored coordinate.
      mapPointVo.setMapPointData(false);
      mapPointList.add(mapPointVo);

      MapRectVo mapRectVo =
          createMapRectVo(vo,
              mConversion.geoPointToPixel(point1),
              mConversion.geoPointToPixel(point2),
              mConversion.geoPointToPixel(point3),
              mConversion.geoPointToPixel(point4));
      mapRectList.add(mapRectVo);
    }

    // DBの小板データ
    List<MapPointVo> mapPointListFromDb = mSpotDb.getMapPointList(mapPointList.size());
    for (MapPointVo mapPointVoFromDb : mapPointListFromDb) {
      // 現在の小板はリストに含めない
      // 基準点と同じ座標のマッピングポイントがあれば除外する
      // 地図の広域度よりも大きいスケールの小板は表示しない
      if (mapPointVoFromDb.getMapNo() == mActiveMapListVo.getNo()) {
        continue;
      }
      if (mapPointVoFromDb.getLatitude() == mActiveMapListVo.getBasePointLat()
          && mapPointVoFromDb.getLongitude() == mActiveMapListVo.getBasePointLon()) {
        continue;
      }
      if (mapPointVoFromDb.getScale() > mActiveMapListVo.getScale()) {
        continue;
      }

      // A stored point without a centre is placed at its own coordinate projected onto the active
      // map.
      if (mapPointVoFromDb.getCenterPointOfKoban() == null) {
        mapPointVoFromDb.setCenterPointOfKoban(
            mConversion.geoPointToPixel(
                new PointD(mapPointVoFromDb.getLatitude(),
                           mapPointVoFromDb.getLongitude())));
      }

      mapPointVoFromDb.setMapPointData(true); // 地図ポイントデータ
      mapPointList.add(mapPointVoFromDb);
    }

    // Both lists are handed to the tile view from this worker thread.
    mTileMapView.setMapRectList(mapRectList);
    mTileMapView.setMapPointList(mapPointList);
  }

  /**
   * 包含地図の枠線を作成する（下位互換用）
   */
  private void setIncludedMapLineForOldDb() {
    // 小板
    List<MapPointVo> mapPointList = new ArrayList<MapPointVo>();
    // 包含地図領域
    List<MapRectVo> mapRectList = new ArrayList<MapRectVo>();

    // Databases without the map point table get only generated kobans and outlines, and the
    // map-point flag is not set on them.
    List<MapListVo> includedList = getIncludedMapList();

    List<MapListVo> excludedNextedMapList = excludeNestedMap(includedList);

    for (int i = 0; i < excludedNextedMapList.size(); i++) {
      MapListVo vo = excludedNextedMapList.get(i);

      if (!mActiveMapListVo.equals(vo)) {
        PointD point1 = new PointD(vo.getPoint1Lat(), vo.getPoint1Lon());
        PointD point2 = new PointD(vo.getPoint2Lat(), vo.getPoint2Lon());
        PointD point3 = new PointD(vo.getPoint3Lat(), vo.getPoint3Lon());
        PointD point4 = new PointD(vo.getPoint4Lat(), vo.getPoint4Lon());

        MapPointVo mapPointVo = createMapPointVo(
            vo,
            mConversion.geoPointToPixel(point1),
            mConversion.geoPointToPixel(point3),
            i);

        mapPointList.add(mapPointVo);

        MapRectVo mapRectVo =
            createMapRectVo(vo,
                mConversion.geoPointToPixel(point1),
                mConversion.geoPointToPixel(point2),
                mConversion.geoPointToPixel(point3),
                mConversion.geoPointToPixel(point4));
        mapRectList.add(mapRectVo);
      }
    }

    mTileMapView.setMapRectList(mapRectList);
    mTileMapView.setMapPointList(mapPointList);
  }

  /**
   * Collects the other maps whose four corners all lie inside the active map, using the active
   * map's own projection through isInMap(PointD).
   */
  private List<MapListVo> getIncludedMapList() {
    // 包含地図
    List<MapListVo> list = new LinkedList<MapListVo>();

    for (MapListVo vo : mMapList) {
      if (!mActiveMapListVo.equals(vo)) {
        PointD point1 = new PointD(vo.getPoint1Lat(), vo.getPoint1Lon());
        PointD point2 = new PointD(vo.getPoint2Lat(), vo.getPoint2Lon());
        PointD point3 = new PointD(vo.getPoint3Lat(), vo.getPoint3Lon());
        PointD point4 = new PointD(vo.getPoint4Lat(), vo.getPoint4Lon());

        if (isInMap(point1) && isInMap(point2) && isInMap(point3) && isInMap(point4)) {
          list.add(vo);
        }
      }
    }

    return list;
  }

  /**
   * Removes from includedMapList every map that lies fully inside another map of the same list,
   * then returns that same list. The loop walks a copy so removals from the original do not
   * disturb it. Example: with district D and block B inside D, B is removed and [D] remains.
   */
  private List<MapListVo> excludeNestedMap(List<MapListVo> includedMapList) {
    List<MapListVo> copyList = new LinkedList<MapListVo>();

    for (MapListVo vo : includedMapList) {
      copyList.add(vo);
    }

    // 包含地図内の包含地図を削除する
    for (MapListVo vo : copyList) {
      Iterator<MapListVo> iterator = includedMapList.iterator();
      while (iterator.hasNext()) {
        MapListVo innerVo = iterator.next();
        if (!vo.equals(innerVo)) {
          PointD point1 = new PointD(innerVo.getPoint1Lat(), innerVo.getPoint1Lon());
          PointD point2 = new PointD(innerVo.getPoint2Lat(), innerVo.getPoint2Lon());
          PointD point3 = new PointD(innerVo.getPoint3Lat(), innerVo.getPoint3Lon());
          PointD point4 = new PointD(innerVo.getPoint4Lat(), innerVo.getPoint4Lon());

          if (isInMap(vo, point1) && isInMap(vo, point2) && isInMap(vo, point3) && isInMap(vo, point4)) {
            iterator.remove();
          }
        }
      }
    }

    return includedMapList;
  }

  /**
   * Maps a scale to an outline colour type: below 18000 gives 1, 18000 to 59999 gives 4, 60000 to
   * 119999 gives 2, and 120000 or more gives 3; e.g. 25000 gives 4.
   */
  private int getRectColorType(int scale) {
    return
        (scale < 18000) ?
            1 :
            (scale >= 18000 && scale < 60000) ?
                4 :
                (scale >= 60000 && scale < 120000) ?
                    2 : 3;
  }

  /**
   * Integer midpoint, truncated: (100, 200) and (301, 401) give (200, 300).
   */
  private Point getCenterPoint(Point point1, Point point2) {
    return new Point((point1.x + point2.x) / 2, (point1.y + point2.y) / 2);
  }

  /**
   * Builds a koban for a map from two opposite corners by taking their midpoint.
   */
  private MapPointVo createMapPointVo(
      MapListVo mapListVo,
      Point leftTopPoint,
      Point rightBottomPoint,
      int index) {
    return createMapPointVo(mapListVo, getCenterPoint(leftTopPoint, rightBottomPoint), index);
  }

  /**
   * The koban carries the map's name, base point, map number and priority, so a tap opens that map
   * at its base point; only its drawing position is the given centre.
   */
  private MapPointVo createMapPointVo(
      MapListVo mapListVo,
      Point centerPointOfKoban,
      int index) {
    MapPointVo mapPointVo = new MapPointVo();
    mapPointVo.setName(mapListVo.getName());
    mapPointVo.setLatitude(mapListVo.getBasePointLat());
    mapPointVo.setLongitude(mapListVo.getBasePointLon());
    mapPointVo.setMapNo(mapListVo.getNo());
    mapPointVo.setPriority(index);
    mapPointVo.setCenterPointOfKoban(centerPointOfKoban);

    return mapPointVo;
  }

  /**
   * Outline of a map in active-map pixels, coloured by the map's scale through getRectColorType.
   */
  private MapRectVo createMapRectVo(
      MapListVo mapListVo,
      Point point1,
      Point point2,
      Point point3,
      Point point4) {
    MapRectVo mapRectVo = new MapRectVo();
    mapRectVo.setPoint1(point1);
    mapRectVo.setPoint2(point2);
    mapRectVo.setPoint3(point3);
    mapRectVo.setPoint4(point4);
    mapRectVo.setRectColorType(getRectColorType(mapListVo.getScale()));

    return mapRectVo;
  }

  /**
   * 全画面モードに切り替える
   */
  private void changeFullScreenMode() {
    // Toggles between full screen and normal view; every control below follows the new state.
    mIsVisibleItems = !mIsVisibleItems;

    int visible = (mIsVisibleItems) ? View.VISIBLE : View.GONE;

    mLayoutHeader.setVisibility(visible);
    mBtnToPresentPlace.setVisibility(visible);
    mBtnToLargeMap.setVisibility(visible);
    mLayoutFooterMenuTitle.setVisibility(visible);
    mCompasView.setVisibility(visible);
    // The list follows only when it has data and the footer menu is closed, because an open footer
    // menu keeps the list hidden.
    if (mListView.hasData()) {
      if (!mIsVisibleFooterMenu) {
        mListView.setVisibility(visible);
      }
    }
    // During navigation the navi bar, and the push image where supported, toggle; otherwise the
    // back button does.
    if (mIsNavigationMode) {
      mMapLayoutNavi.setVisibility(visible);
      if (mIsSupportedWinkerMode) {
        mImgWinkerPush.setVisibility(visible);
      }
    } else {
      mBtnBackMenu.setVisibility(visible);
    }

    // One animation object is shared by all the views and started once.
    int animResId = (mIsVisibleItems) ? R.anim.map_items_visible : R.anim.map_items_invisible;
    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), animResId);

    if (mListView.hasData()) {
      if (!mIsVisibleFooterMenu) {
        mListView.setAnimation(animation);
      }
    }
    mLayoutHeader.setAnimation(animation);
    mBtnToPresentPlace.setAnimation(animation);
    mBtnToLargeMap.setAnimation(animation);
    mLayoutFooterMenuTitle.setAnimation(animation);
    mCompasView.setAnimation(animation);
    animation.start();
  }

  /**
   * Opens or closes the footer menu, but only while controls are visible; in full-screen mode the
   * call does nothing. Opening first hides any result list, and closing shows it again when the
   * animation ends.
   */
  private void changeVisibleStateFooterMenu() {
    if (mIsVisibleItems) {
      if (mIsVisibleFooterMenu) {
        hideFooterMenu();
        mIsVisibleFooterMenu = false;
      } else {
        if (mListView.hasData()) {
          hideSearchResultList();
        }
        showFooterMenu();
        mIsVisibleFooterMenu = true;
      }
    }
  }

  /**
   * Slides the footer out. When the animation ends both menus are hidden and the result list comes
   * back if it has data. The title image switches to its closed state at once.
   */
  private void hideFooterMenu() {
    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.map_footer_menu_gone);
    animation.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (mIsNavigationMode) {
          mLayoutFooterMenuPlanning.setVisibility(View.GONE);
          mLayoutFooterMenuNavigation.setVisibility(View.GONE);
        } else {
          mLayoutFooterMenuPlanning.setVisibility(View.GONE);
          mLayoutFooterMenuNavigation.setVisibility(View.GONE);
        }
        if (mListView.hasData()) {
          showSearchResultList();
        }
      }
    });
    mLayoutFooterMenuTitle.setAnimation(animation);
    mImgFooterMenuTitle.setAnimation(animation);
    if (mIsNavigationMode) {
      mLayoutFooterMenuNavigation.setAnimation(animation);
    } else {
      mLayoutFooterMenuPlanning.setAnimation(animation);
    }
    animation.startNow();
    mImgFooterMenuTitle.setImageResource(R.drawable.map_menu_title_close);
    mImgFooterMenuTitle.invalidate();
    mLayoutFooterMenuTitle.invalidate();
    mLayoutFooterMenuNavigation.invalidate();
    mLayoutFooterMenuPlanning.invalidate();
  }

  /**
   * Opens the footer menu in its navigation or planning variant, after turning following off. With
   * a result list, the list and the fukidashi slide out first and the footer animates in only when
   * that animation ends; without one, the footer animates in at once.
   */
  private void showFooterMenu() {
    setFollowMode(false);
    if (mListView.hasData()) {
      Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spot_list_gone);
      animation.setAnimationListener(new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
          mListView.setVisibility(View.GONE);
          mLayoutFukidashi.setVisibility(View.GONE);
          Animation footerAnimation = AnimationUtils.loadAnimation(
              getApplicationContext(),
              R.anim.map_footer_menu_visible);
          mLayoutFooterMenuTitle.startAnimation(footerAnimation);
          if (mIsNavigationMode) {
            mLayoutFooterMenuPlanning.setVisibility(View.GONE);
            mLayoutFooterMenuNavigation.setVisibility(View.VISIBLE);
            mLayoutFooterMenuNavigation.startAnimation(footerAnimation);
          } else {
            mLayoutFooterMenuNavigation.setVisibility(View.GONE);
            mLayoutFooterMenuPlanning.setVisibility(View.VISIBLE);
            mLayoutFooterMenuPlanning.startAnimation(footerAnimation);
          }
        }
      });
      if (mLayoutFukidashi.getVisibility() == View.VISIBLE) {
        mLayoutFukidashi.setAnimation(animation);
      }
      mListView.setAnimation(animation);
      animation.startNow();
      mLayoutFukidashi.invalidate();
      mListView.invalidate();
    } else {
      Animation footerAnimation = AnimationUtils.loadAnimation(
          getApplicationContext(),
          R.anim.map_footer_menu_visible);
      mLayoutFooterMenuTitle.startAnimation(footerAnimation);
      if (mIsNavigationMode) {
        mLayoutFooterMenuNavigation.setVisibility(View.VISIBLE);
        mLayoutFooterMenuNavigation.startAnimation(footerAnimation);
      } else {
        mLayoutFooterMenuPlanning.setVisibility(View.VISIBLE);
        mLayoutFooterMenuPlanning.startAnimation(footerAnimation);
      }
    }
    mImgFooterMenuTitle.setImageResource(R.drawable.map_menu_title_open);
    mImgFooterMenuTitle.invalidate();
  }

  /**
   * Sets the push image and starts its appear animation, which makes the image visible as the
   * animation begins.
   */
  private void showWinkerPush() {
    Animation animVisible = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.winker_push_visible);
    Animation animInvisible = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.winker_push_gone);
    mImgWinkerPush.setImageResource(R.drawable.map_icon_winker_push);
    animVisible.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        mImgWinkerPush.setVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }
    });
    animInvisible.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mImgWinkerPush.setVisibility(View.GONE);
      }
    });
    mImgWinkerPush.startAnimation(animVisible);
  }

  /**
   * Recomputes whether the present position lies in any map and moves the marker; skipped until
   * the first map has built mConversion.
   */
  private void refleshPresentPos() {
    if (mConversion != null) {
      mIsInEitherMap = isInEitherMap(mPresentLL);
      mTileMapView.setPresentPos(mConversion.geoPointToPixel(mPresentLL), mIsInEitherMap);
    }
  }

  /**
   * Requests every update (0 ms, 0 m) from GPS and from the network provider, each only when it is
   * enabled; both feed onLocationChanged.
   */
  private void registLocationListener() {
    if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      mLocationManager.requestLocationUpdates(
          LocationManager.GPS_PROVIDER,
          0,
          0,
          this);
    }
    if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
      mLocationManager.requestLocationUpdates(
          LocationManager.NETWORK_PROVIDER,
          0,
          0,
          this);
    }
  }

  /**
   * Removes this listener from every provider it was registered with.
   */
  private void unregistLocationListener() {
    mLocationManager.removeUpdates(this);
  }

  /**
   * Uses the first orientation sensor at UI rate; a device without one sends no rotation events.
   */
  private void registerOrientationSensorListener() {
    SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    List<Sensor> sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
    if (sensorList != null && sensorList.size() > 0) {
      Sensor sensorOrientation = sensorList.get(0);
      sensorManager.registerListener(this, sensorOrientation, SensorManager.SENSOR_DELAY_UI);
    }
  }

  private void unregisterOrientationSensorListener() {
    SensorManager sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);
    sensorManager.unregisterListener(this);
  }

  /**
   * Projects a (latitude, longitude) point with a conversion built from the given map's own
   * corners, then tests the pixel against the map size, bounds included. For a 2000 by 1500 map,
   * pixel (2000, 1500) is inside and (2001, 0) is not. A new Conversion is built on each call.
   */
  private boolean isInMap(MapListVo vo, PointD targetLL) {
    PointD point1 = new PointD(vo.getPoint1Lon(), vo.getPoint1Lat());
    PointD point2 = new PointD(vo.getPoint2Lon(), vo.getPoint2Lat());
    PointD point3 = new PointD(vo.getPoint3Lon(), vo.getPoint3Lat());
    PointD point4 = new PointD(vo.getPoint4Lon(), vo.getPoint4Lat());

    PointD basePoint = new PointD(vo.getBasePointLon(), vo.getBasePointLat());

    Conversion conversion = new Conversion(point1, point2, point3, point4, basePoint, vo.getWidth(), vo.getHeight());
    Point pos = conversion.geoPointToPixel(targetLL);

    return (pos.x >= 0 && pos.y >= 0 && pos.x <= vo.getWidth() && pos.y <= vo.getHeight());
  }

  /**
   * Same test against the active map.
   */
  private boolean isInMap(PointD targetLL) {
    return isInMap(mActiveMapListVo, targetLL);
  }

  /**
   * 対象の緯度経度を含む地図の内、マッピングデータ1ピクセル分のスケールが最も小さい地図の
   * SortNoを取得する
   * 
   * @param targetLL 対象の緯度経度
   * @return 対象の緯度経度を含む地図の内、マッピングデータ1ピクセル分のスケールが最も小さい地図のSortNo
   */
  private int getLargestMapSortNo(PointD targetLL) {
    // Example: a point inside maps of scale 10000 (sort 3) and 50000 (sort 1) returns 3; a point
    // inside no map returns -1, which matches no map in changeMap.
    int smallestScale = Integer.MAX_VALUE;
    int sortNo = -1;

    for (int i = 0; i < mMapList.size(); i++) {
      if (isInMap(mMapList.get(i), targetLL)) {
        if (mMapList.get(i).getScale() < smallestScale) {
          smallestScale = mMapList.get(i).getScale();
          sortNo = mMapList.get(i).getSort();
        }
      }
    }

    return sortNo;
  }

  /**
   * -1 from getLargestMapSortNo means that no map contains the point.
   */
  private boolean isInEitherMap(PointD targetLL) {
    return (getLargestMapSortNo(targetLL) != -1);
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.view.View.OnClickListener#onClick(android.view.View)
   */
  @Override
  public void onClick(View v) {
    // Dispatches by view id. The dynamic category buttons all share one id, so they are checked
    // last and read their category from the tag.
    int id = v.getId();
    if (id == R.id.mapBtnAddFavorite) {
      Intent intent = new Intent(getApplicationContext(), FavoriteAddActivity.class);
      intent.putExtra("Latitude", mFavoriteLL.x);
      intent.putExtra("Longitude", mFavoriteLL.y);
      intent.putExtra("PublishId", mPublishId);
      startActivityForResult(intent, Constants.RequestCode.BOOKMARK);
    } else if (id == R.id.mapImgFooterMenuTitle) {
      changeVisibleStateFooterMenu();
    } else if (id == R.id.mapBtnMenuFavorite) {
      // The favourite button toggles: while a bookmark list is showing it removes the list,
      // otherwise it runs a bookmark search.
      if (mListView.hasData()) {
        if (mSearchType == Constants.SearchResultType.BOOKMARK) {
          removeSearchResultList();
        } else {
          searchBookmarkSpot();
        }
      } else {
        searchBookmarkSpot();
      }
    } else if (id == R.id.mapBtnMenuSearchAround) {
      // Around search first closes the footer menu. Tapping it while around results show removes
      // them instead of opening the dialog.
      if (mIsVisibleFooterMenu) {
        changeVisibleStateFooterMenu();
      }
      if (mListView.hasData()) {
        if (mSearchType == Constants.SearchResultType.AROUND) {
          removeSearchResultList();
        } else {
          Bundle args = new Bundle();
          args.putString("bundle_key_title", getString(R.string.map_menu_search_around));
          args.putString("bundle_key_positive_button", getString(R.string.dialog_button_back));
          showDialog(R.id.dialog_search_around, args);
        }
      } else {
        Bundle args = new Bundle();
        args.putString("bundle_key_title", getString(R.string.map_menu_search_around));
        args.putString("bundle_key_positive_button", getString(R.string.dialog_button_back));
        showDialog(R.id.dialog_search_around, args);
      }
    } else if (id == R.id.mapBtnMenuChangeMap) {
      Bundle args = new Bundle();
      args.putString("bundle_key_title", getString(R.string.map_dialog_change_map_title));
      showDialog(R.id.dialog_change_map, args);
    } else if (id == R.id.mapBtnBackMenu || id == R.id.mapBtnMenuReturn) {
      finish();
    } else if (id == R.id.mapBtnToPresentPlace) {
      // Present-place button: GPS turned off, no position yet, or a position outside every map
      // each lead to a dialog; only otherwise does the map move.
      if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
        showDialog(R.id.dialog_gps_is_not_enabled, new Bundle());
      } else {
        if (!mIsLocated) {
          Bundle args = new Bundle();
          args.putString("bundle_key_title", getString(R.string.dialog_title_confirm));
          args.putString("bundle_key_message", getString(R.string.map_dialog_is_not_located_message));
          args.putString("bundle_key_positive_button", getString(R.string.dialog_button_ok));
          showDialog(R.id.dialog_is_not_in_maps, args);
        } else if (!mIsInEitherMap) {
          Bundle args = new Bundle();
          args.putString("bundle_key_title", getString(R.string.dialog_title_confirm));
          args.putString("bundle_key_message",
              getString(R.string.map_dialog_is_not_in_map_message));
          args.putString("bundle_key_positive_button", getString(R.string.dialog_button_ok));
          showDialog(R.id.dialog_is_not_in_maps, args);
        } else {
          moveToPresentPoint();
          hideAddBookmarkIcon();

          // After moving, an around list is re-run once from the present position (mIsReSearch)
          // with the last category, except during navigation.
          if (mSearchType == Constants.SearchResultType.AROUND) {
            if (!mIsReSearch && !mIsNavigationMode) {
              mIsReSearch = true;
              searchAroundSpot(mLastSearchLargeCategoryCode);
            }
          }
        }
      }
    } else if (id == R.id.dialogSearchAroundBtnGroumet) {
      searchAroundSpot(Constants.Genre.GOURMET);
    } else if (id == R.id.dialogSearchAroundBtnCafe) {
      searchAroundSpot(Constants.Genre.CAFE);
    } else if (id == R.id.dialogSearchAroundBtnPlay) {
      searchAroundSpot(Constants.Genre.PLAY);
    } else if (id == R.id.dialogSearchAroundBtnShopping) {
      searchAroundSpot(Constants.Genre.SHOPPING);
    } else if (id == R.id.dialogSearchAroundBtnEvent) {
      searchAroundSpot(Constants.Genre.EVENT);
    } else if (id == R.id.dialogSearchAroundBtnAll) {
      searchAroundSpot(Constants.Genre.ALL);
    } else if (id == R.id.dialogSearchAroundBtnClose) {
      removeDialog(R.id.dialog_search_around);
    } else if (id == R.id.compasView) {
      setHeadingUpMode(!mIsHeadingUpMode);
    } else if (id == R.id.mapFukidashiBtnDetail) {
      // Detail opens SpotDetailActivity for spot results and spot bookmarks, or
      // FavoriteDetailActivity for user bookmarks. A spot missing from the spot database leads to
      // a dialog offering to delete the bookmark.
      if (mSearchType == Constants.SearchResultType.AROUND ||
          (mSearchType == Constants.SearchResultType.BOOKMARK
              && mActiveSpotVo.getBookmarkCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_SPOT) ||
          mSearchType == Constants.SearchResultType.DETAIL) {
        if (mSpotDb.isExistsSpot(mActiveSpotVo.getSpotId())) {
          Intent spotIntent = new Intent(getApplicationContext(), SpotDetailActivity.class);
          spotIntent.putExtra("spot_id", mActiveSpotVo.getSpotId());
          spotIntent.putExtra("PublishId", mPublishId);
          spotIntent.putExtra("isFromMap", true);
          // The present position goes out as Latitude and Longitude, with x being the latitude.
          spotIntent.putExtra("Latitude", mPresentLL.x);
          spotIntent.putExtra("Longitude", mPresentLL.y);
          startActivityForResult(spotIntent, Constants.RequestCode.SPOT);
        } else {
          showDialog(R.id.dialog_is_not_exists_spot);
        }
      } else if (mSearchType == Constants.SearchResultType.BOOKMARK
          && mActiveSpotVo.getBookmarkCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_USER) {
        Intent bookmarkIntent = new Intent(getApplicationContext(), FavoriteDetailActivity.class);
        bookmarkIntent.putExtra("seq_id", mActiveSpotVo.getSeq());
        startActivityForResult(bookmarkIntent, Constants.RequestCode.BOOKMARK);
      }
    } else if (id == R.id.mapFukidashiBtnSetGoal) {
      startNavigationMode();
    } else if (id == R.id.mapFukidashiBtnGoogleMap) {
      showDialog(R.id.dialog_search_root);
    } else if (id == R.id.mapBtnMenuFinishNavigate) {
      stopNavigationMode();
    } else if (id == R.id.goalImage) {
      moveToGoalPoint();
    } else if (id == R.id.mapBtnToLargeMap) {
      moveToLargeMap();
    } else if (id == ID_SEARCH_AROUND_BUTTON_FOR_DYNAMIC_CATEGORY) {
      GenreMasterVo vo = (GenreMasterVo)v.getTag();
      searchAroundSpot(vo.getLargeCategory());
    }
  }

  /**
   * Navigation needs GPS turned on. Outside every map the out-of-area dialog asks first, and its
   * Yes calls startNavigationModeExecute directly, without showWinkerPush and without setting
   * mIsSupportedWinkerMode.
   */
  private void startNavigationMode() {
    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      showDialog(R.id.dialog_gps_is_not_enabled, new Bundle());
    } else {
      // Relies on mIsInEitherMap as last computed by refleshPresentPos.
      if (!mIsInEitherMap) {
        showDialog(R.id.dialog_out_of_area, new Bundle());
      } else {
        showWinkerPush();
        mIsSupportedWinkerMode = true;
        startNavigationModeExecute();
      }
    }
  }

  /**
   * Sets the goal from mActiveSpotVo and marks it on the map, clears the result list, and fills
   * the navi bar with the goal's name, distance and image.
   */
  private void startNavigationModeExecute() {
    mIsShownArrivalGoalDialog = false;
    // The goal is copied from the active result, so later changes of mActiveSpotVo do not move
    // mGoalLL.
    mGoalLL = new PointD(mActiveSpotVo.getLatitude(), mActiveSpotVo.getLongitude());
    mIsNavigationMode = true;
    mTileMapView.startNavigationMode(mConversion.geoPointToPixel(mGoalLL), mIsInEitherMap);
    removeSearchResultList();

    // Jumps to the present position only when it lies inside the active map.
    if (isInMap(mPresentLL)) {
      moveToPresentPoint();
    }

    mLayoutFukidashi.setVisibility(View.GONE);

    showNaviLayout();

    mNaviGoalTitle.setText(mActiveSpotVo.getName());

    mBtnBackMenu.setVisibility(View.GONE);

    refleshDistanceToGoal();

    // Spot goals use the spot photo under its png file name, or the icon when there is no photo;
    // user bookmarks use a built-in resource chosen by photo name.
    if (mActiveSpotVo.getBookmarkCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_SPOT) {
      if (TextUtils.isEmpty(mActiveSpotVo.getPhotoName())) {
        mNaviGoalImg.setImageBitmap(BitmapFactory.decodeFile(mActiveSpotVo.getIconName()));
      } else {
        mNaviGoalImg
            .setImageBitmap(BitmapFactory.decodeFile(Util.getSpotImagePath(mWorkingDir,
                Util.convertImageNameFromJpegToPng(mActiveSpotVo.getPhotoName()))));

      }
    } else if (mActiveSpotVo.getBookmarkCategoryCode() == Constants.Database.BOOKMARK_CATEGORY_USER) {
      mNaviGoalImg.setImageResource(Util.getFavoriteImageResourceId(mActiveSpotVo.getPhotoName(), false));
    }
  }

  /**
   * Ends navigation: clears the goal and the history, toggles the footer menu and leaves
   * heading-up mode, which setHeadingUpMode forces off now that mIsNavigationMode is false.
   */
  private void stopNavigationMode() {
    mIsNavigationMode = false;
    mTileMapView.stopNavigationMode();
    mHistoryList.clear();
    mImgWinkerPush.setVisibility(View.GONE);
    mGoalLL = null;
    changeVisibleStateFooterMenu();
    setHeadingUpMode(false);
    mMapLayoutNavi.setVisibility(View.GONE);
    mLayoutFooterMenuNavigation.setVisibility(View.GONE);
    mBtnBackMenu.setVisibility(View.VISIBLE);
  }

  /**
   * コンパスの回転と地図画面の回転を制御する
   * @param isHeadingUpMode コンパスモードか否か
   */
  private void setHeadingUpMode(boolean isHeadingUpMode) {
    // Heading-up is allowed only during navigation. Switching it on while outside every map only
    // shows a warning and keeps the old mode.
    if (mIsNavigationMode) {
      if (isHeadingUpMode && !mIsInEitherMap) {
        showHeadingUpWarningDialog();
      } else {
        mIsHeadingUpMode = isHeadingUpMode;
        moveToPresentPoint();
      }

      if (mIsSupportedWinkerMode) {
        int imageResId =
            (mIsHeadingUpMode) ?
                R.drawable.map_icon_winker_push_return :
                R.drawable.map_icon_winker_push;
        mImgWinkerPush.setImageResource(imageResId);
      }
    } else {
      mIsHeadingUpMode = false;
    }

    mTileMapView.setHeadingUpMode(mIsHeadingUpMode);
    mCompasView.setHeadingUpMode(mIsHeadingUpMode);

    // The present-place and large-map buttons become invisible but keep their layout space while
    // heading-up is on.
    mBtnToPresentPlace.setVisibility((mIsHeadingUpMode) ? View.INVISIBLE : View.VISIBLE);
    mBtnToLargeMap.setVisibility((mIsHeadingUpMode) ? View.INVISIBLE : View.VISIBLE);
  }

  /**
   * ヘッドアップモード使用時の範囲外に居る場合に表示するダイアログを表示する
   */
  private void showHeadingUpWarningDialog() {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

    alertDialogBuilder.setMessage(R.string.navi_out_of_area_dialog_message2);
    alertDialogBuilder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
      }
    });
    alertDialogBuilder.setCancelable(false);

    AlertDialog alertDialog = alertDialogBuilder.create();
    alertDialog.show();
  }

  /**
   * While following, the present-place button is disabled and drawn at about half alpha (127 of
   * 255).
   */
  private void setFollowMode(boolean value) {
    mIsFollowMode = value;
    mBtnToPresentPlace.setEnabled(!mIsFollowMode);
    mBtnToPresentPlace.setAlpha((mIsFollowMode) ? 127 : 255);
  }

  /**
   * Switches to the most detailed map holding the present position, then starts following; when no
   * map holds it, changeMap(-1) changes nothing.
   */
  private void moveToPresentPoint() {
    changeMap(getLargestMapSortNo(mPresentLL));
    setFollowMode(true);
    mTileMapView.moveToPresentPoint();
    hideAddBookmarkIcon();
  }

  /**
   * Ignored in heading-up mode; otherwise stops following and shows the goal on its most detailed
   * map.
   */
  private void moveToGoalPoint() {
    if (!mIsHeadingUpMode) {
      setFollowMode(false);
      changeMap(getLargestMapSortNo(mGoalLL));
      mTileMapView.moveToNavigationGoalPoint();
      hideAddBookmarkIcon();
    }
  }

  /**
   * ブックマーク済みのデータを表示する
   */
  private void searchBookmarkSpot() {
    // Reads the publication's bookmarks on a worker thread and turns each into a SearchResultVo
    // with category codes and icon taken from the spot database. Back on the UI thread it either
    // shows them as a BOOKMARK list or shows the empty-bookmark dialog.
    new Thread(new Runnable() {
      @Override
      public void run() {
        boolean isBookmarkExists = true;

        LocalDb db = new LocalDb(getApplicationContext());

        List<BookmarkVo> list = db.getBookmarkList(mPublishId, mPresentLL, true);

        // The list is read relative to mPresentLL; the distances it returns are kept only while a
        // position is known.
        isBookmarkExists = (list.size() > 0);

        mResultList = new LinkedList<SearchResultVo>();
        for (BookmarkVo bookmarkVo : list) {
          SearchResultVo vo = new SearchResultVo();
          vo.setSeq(bookmarkVo.getSeq());
          vo.setSpotId(bookmarkVo.getSpotId());
          vo.setName(bookmarkVo.getSpotName());
          vo.setPhotoName(bookmarkVo.getPhotoName());
          vo.setLatitude(bookmarkVo.getLatitude());
          vo.setLongitude(bookmarkVo.getLongitude());
          vo.setBookmarkCategoryCode(bookmarkVo.getCategoryCode());
          vo.setLargeCategoryCode(mSpotDb.getLargeCategoryCode(bookmarkVo.getSpotId()));
          vo.setGenreCode(mSpotDb.getGenreCode(bookmarkVo.getSpotId()));

          // Without a known position the distance is -1.
          if (mIsLocated) {
            vo.setDistance(bookmarkVo.getDistance());
          } else {
            vo.setDistance(-1);
          }

          vo.setIconName(
              FileUtil.getJunreIconImagePath(mWorkingDir,
                  FileUtil.convertImageNameFromPngTo2xPng(
                      mSpotDb.getDynamicCategoryIconName(bookmarkVo.getSpotId()))));

          mResultList.add(vo);
        }

        // Copied into a final local so the UI-thread runnable can read it.
        final boolean hasBookmark = isBookmarkExists;

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (hasBookmark) {
              if (mIsVisibleFooterMenu) {
                changeVisibleStateFooterMenu();
              }
              addSearchResultList(Constants.SearchResultType.BOOKMARK);
            } else {
              Bundle args = new Bundle();
              args.putString("bundle_key_title", getString(R.string.dialog_title_confirm));
              args.putString(
                  "bundle_key_message",
                  getString(R.string.map_dialog_bookmark_is_empty_message));
              args.putString(
                  "bundle_key_positive_button",
                  getString(R.string.dialog_button_ok));
              showDialog(R.id.dialog_bookmark_is_empty, args);
            }
          }
        });
      }
    }).start();
  }

  /**
   * Works like searchAroundSpot for every category at once, but takes its results, coupons
   * included, straight from getSpotListWithCoupon.
   */
  private void searchAroundSpotAll() {
    mLastSearchLargeCategoryCode = -1;

    new Thread(new Runnable() {
      @Override
      public void run() {
        // Re-searches start at the present position; others start at the map point under the view
        // centre.
        if (mIsReSearch) {
          mSpotStartLL.set(mPresentLL);
        } else {
          Point pos = mTileMapView.getDisplayCenterPos();
          PointF centerLL = mConversion.convertLocalToGlobal2(new PointF(pos.x, pos.y));
          mSpotStartLL.set(centerLL.x, centerLL.y);
        }

        mResultList = mSpotDb.getSpotListWithCoupon(mSpotStartLL.x, mSpotStartLL.y, mWorkingDir);

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            removeDialog(R.id.dialog_search_around);
            if (mIsVisibleFooterMenu) {
              changeVisibleStateFooterMenu();
            }
            addSearchResultList(Constants.SearchResultType.AROUND);
          }
        });
      }
    }).start();
  }

  /**
   * 周辺スポットを検索する
   * 
   * @param largeCategoryCode 大カテゴリコード
   */
  private void searchAroundSpot(final int largeCategoryCode) {
    // Remembered so a later re-search from the present position reuses this category.
    mLastSearchLargeCategoryCode = largeCategoryCode;
    new Thread(new Runnable() {
      @Override
      public void run() {
        // The start point is set before querying, so showTileMapViewSpot can mark it as the centre
        // of the results.
        if (mIsReSearch) {
          mSpotStartLL.set(mPresentLL);
        } else {
          Point pos = mTileMapView.getDisplayCenterPos();
          PointF centerLL = mConversion.convertLocalToGlobal2(new PointF(pos.x, pos.y));
          mSpotStartLL.set(centerLL.x, centerLL.y);
        }

        // The query and conversion run on the worker thread; the list is shown on the UI thread
        // once ready, which also closes the search dialog.
        List<SpotVo> list =
            mSpotDb.getSpotList(mSpotStartLL.x, mSpotStartLL.y, largeCategoryCode);

        mResultList = new LinkedList<SearchResultVo>();
        for (SpotVo spotVo : list) {
          SearchResultVo vo = new SearchResultVo();
          vo.setSpotId(spotVo.getSpotId());
          vo.setName(spotVo.getName());
          vo.setPhotoName(spotVo.getPhotoName1());
          vo.setDistance(spotVo.getDistance());
          vo.setLatitude(spotVo.getLatitude());
          vo.setLongitude(spotVo.getLongitude());
          vo.setBookmarkCategoryCode(Constants.Database.BOOKMARK_CATEGORY_SPOT);
          vo.setLargeCategoryCode(spotVo.getCategoryLarge());
          vo.setGenreCode(spotVo.getGenre());
          vo.setIconName(
              FileUtil.getJunreIconImagePath(mWorkingDir,
                  FileUtil.convertImageNameFromPngTo2xPng(
                      spotVo.getDynamicCategoryIconName()))
              );

          mResultList.add(vo);
        }

        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            removeDialog(R.id.dialog_search_around);
            if (mIsVisibleFooterMenu) {
              changeVisibleStateFooterMenu();
            }
            addSearchResultList(Constants.SearchResultType.AROUND);
          }
        });
      }
    }).start();
  }

  /**
   * 一覧から選択されたスポットデータを検索する
   * 
   * @param spotId スポットID
   * @param isDelayedShown 吹き出しが遅れて表示されるか否か
   */
  private void searchSpotDetail(int spotId, final boolean isDelayedShown) {
    // Does nothing until initMap has opened the database.
    if (mSpotDb != null) {
      SpotVo spotVo = mSpotDb.getSpotData(spotId, mPresentLL.x, mPresentLL.y);

      SearchResultVo vo = new SearchResultVo();
      vo.setSpotId(spotVo.getSpotId());
      vo.setName(spotVo.getName());
      vo.setPhotoName(spotVo.getPhotoName1());
      vo.setDistance(spotVo.getDistance());
      vo.setLatitude(spotVo.getLatitude());
      vo.setLongitude(spotVo.getLongitude());
      vo.setBookmarkCategoryCode(Constants.Database.BOOKMARK_CATEGORY_SPOT);
      vo.setLargeCategoryCode(spotVo.getCategoryLarge());
      vo.setGenreCode(spotVo.getGenre());
      vo.setIconName(
          FileUtil.getJunreIconImagePath(mWorkingDir,
              FileUtil.convertImageNameFromPngTo2xPng(
                  spotVo.getDynamicCategoryIconName())));

      // A single-entry DETAIL list replaces earlier results.
      mResultList = new LinkedList<SearchResultVo>();
      mResultList.add(vo);
      mActiveSpotVo = vo;
      if (mIsVisibleFooterMenu) {
        changeVisibleStateFooterMenu();
      }
      addSearchResultList(Constants.SearchResultType.DETAIL);

      PointD targetLL = new PointD(mActiveSpotVo.getLatitude(), mActiveSpotVo.getLongitude());

      // When the spot lies outside every map the map stays as it is and a dialog says so; the
      // fukidashi then hides its goal and map buttons.
      final boolean isInEitherMap = isInEitherMap(targetLL);

      if (isInEitherMap) {
        changeMap(getLargestMapSortNo(targetLL));
      } else {
        showDialog(R.id.dialog_is_not_in_map_spot);
      }

      selectTileMapViewSpot(mActiveSpotVo.getSpotId());

      // When delayed, the fukidashi appears 1000 ms later through a Handler on the calling
      // thread's looper.
      if (isDelayedShown) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
          @Override
          public void run() {
            showFukidashi(1, isInEitherMap, true);
          }
        }, 1000);
      } else {
        showFukidashi(1, isInEitherMap, true);
      }
    }
  }

  /**
   * ブックマークの詳細を検索する
   * 
   * @param seq ブックマークのシーケンス番号
   * @param isDelayedShown 吹き出しが遅れて表示されるか否か
   */
  private void searchBookmarkDetail(int seq, final boolean isDelayedShown) {
    // Same flow as searchSpotDetail for a bookmark: the marker is selected by sequence number, and
    // the icon lookup uses the bookmark's spot id.
    LocalDb localDb = new LocalDb(getApplicationContext());
    BookmarkVo bookmarkVo = localDb.getOneBookmarkList(seq, mPresentLL.x, mPresentLL.y);

    SearchResultVo vo = new SearchResultVo();
    vo.setSeq(bookmarkVo.getSeq());
    vo.setSpotId(bookmarkVo.getSpotId());
    vo.setName(bookmarkVo.getSpotName());
    vo.setPhotoName(bookmarkVo.getPhotoName());
    vo.setLatitude(bookmarkVo.getLatitude());
    vo.setLongitude(bookmarkVo.getLongitude());
    vo.setBookmarkCategoryCode(bookmarkVo.getCategoryCode());

    if (mIsLocated) {
      vo.setDistance(bookmarkVo.getDistance());
    } else {
      vo.setDistance(-1);
    }

    vo.setIconName(
        FileUtil.getJunreIconImagePath(mWorkingDir,
            FileUtil.convertImageNameFromPngTo2xPng(
                mSpotDb.getDynamicCategoryIconName(bookmarkVo.getSpotId())))
                );

    mResultList = new LinkedList<SearchResultVo>();
    mResultList.add(vo);
    mActiveSpotVo = vo;
    if (mIsVisibleFooterMenu) {
      changeVisibleStateFooterMenu();
    }
    addSearchResultList(Constants.SearchResultType.BOOKMARK);

    PointD targetLL = new PointD(mActiveSpotVo.getLatitude(), mActiveSpotVo.getLongitude());

    final boolean isInEitherMap = isInEitherMap(targetLL);

    if (isInEitherMap) {
      changeMap(getLargestMapSortNo(targetLL));
    } else {
      showDialog(R.id.dialog_is_not_in_map_spot);
    }

    selectTileMapViewSpot(mActiveSpotVo.getSeq());

    if (isDelayedShown) {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
        @Override
        public void run() {
          showFukidashi(1, isInEitherMap, true);
        }
      }, 1000);
    } else {
      showFukidashi(1, isInEitherMap, true);
    }
  }

  /**
   * 周辺スポットリストを生成する
   */
  private void addSearchResultList(int searchType) {
    // Records the search type, replaces the list adapter with one over mResultList, highlights the
    // matching menu button and places the markers. mResultList must be set before the call.
    mSearchType = searchType;

    if (mListView.hasData()) {
      // Old adapter data is cleared first so the list never mixes two searches.
      mListView.clearAdapterData();
    }

    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spot_list_visible);
    mListView.setVisibility(View.VISIBLE);
    mListView.startAnimation(animation);

    SearchResultListAdapter adapter =
        new SearchResultListAdapter(getApplicationContext(), mResultList, mWorkingDir,
            getListViewColumnWidth(), searchType, mSpotDb);

    // The list shows five columns: each item is a fifth of the list width, and the fukidashi uses
    // the same width to line up with them.
    mListView.setAdapter(adapter, mListView.getWidth() / 5);

    mLayoutFukidashi.setColumnWidth(mListView.getWidth() / 5);

    if (searchType == Constants.SearchResultType.BOOKMARK) {
      ((ImageButton)findViewById(R.id.mapBtnMenuSearchAround))
          .setImageResource(R.drawable.map_menu_button_search_white_selector);
      ((ImageButton)findViewById(R.id.mapBtnMenuFavorite))
          .setImageResource(R.drawable.map_menu_button_favorite_red_selector);
    } else if (searchType == Constants.SearchResultType.AROUND) {
      ((ImageButton)findViewById(R.id.mapBtnMenuSearchAround))
          .setImageResource(R.drawable.map_menu_button_search_red_selector);
      ((ImageButton)findViewById(R.id.mapBtnMenuFavorite))
          .setImageResource(R.drawable.map_menu_button_favorite_white_selector);
    } else if (searchType == Constants.SearchResultType.DETAIL) {
      ((ImageButton)findViewById(R.id.mapBtnMenuSearchAround))
          .setImageResource(R.drawable.map_menu_button_search_white_selector);
      ((ImageButton)findViewById(R.id.mapBtnMenuFavorite))
          .setImageResource(R.drawable.map_menu_button_favorite_white_selector);
    }

    // Markers are placed last, after mSearchType is set, because showTileMapViewSpot picks the id
    // key by it.
    showTileMapViewSpot();
  }

  /**
   * 周辺スポットリストを消去する
   */
  private void removeSearchResultList() {
    // Resets the search state so the next present-place tap does not re-run a search.
    mIsReSearch = false;
    mLastSearchLargeCategoryCode = -1;
    mSearchType = Constants.SearchResultType.NONE;

    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spot_list_gone);
    animation.setAnimationListener(new AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        mListView.setVisibility(View.GONE);
      }
    });
    mListView.startAnimation(animation);
    ((ImageButton)findViewById(R.id.mapBtnMenuSearchAround))
        .setImageResource(R.drawable.map_menu_button_search_white_selector);
    ((ImageButton)findViewById(R.id.mapBtnMenuFavorite))
        .setImageResource(R.drawable.map_menu_button_favorite_white_selector);

    // Data is cleared at once; only hiding the view waits for the end of the animation.
    mListView.clearAdapterData();
    mResultList = null;

    System.gc();

    hideTileMapViewSpot();
  }

  /**
   * スポットリストを表示する
   */
  private void showSearchResultList() {
    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spot_list_visible);
    mListView.startAnimation(animation);
    mListView.setVisibility(View.VISIBLE);
  }

  /**
   * スポットリストを消す
   */
  private void hideSearchResultList() {
    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.spot_list_gone);
    mListView.startAnimation(animation);
    mListView.setVisibility(View.GONE);
  }

  /**
   * Places a marker for each result inside the active map, keyed by bookmark sequence for
   * bookmarks, or by spot or coupon id according to type otherwise. Results outside the active map
   * or of another type get no marker, and equal keys overwrite. The search start point is also
   * drawn, with the around-search indicator only for AROUND.
   */
  private void showTileMapViewSpot() {
    LinkedHashMap<Integer, Point> map = new LinkedHashMap<Integer, Point>();

    for (SearchResultVo vo : mResultList) {
      if (isInMap(new PointD(vo.getLatitude(), vo.getLongitude()))) {
        PointD p = new PointD(vo.getLatitude(), vo.getLongitude());

        if (mSearchType == Constants.SearchResultType.BOOKMARK) {
          map.put(vo.getSeq(), mConversion.geoPointToPixel(p));
        } else if (mSearchType == Constants.SearchResultType.AROUND || mSearchType == Constants.SearchResultType.DETAIL) {
          if (vo.getType() == 1) {
            // スポット
            map.put(vo.getSpotId(), mConversion.geoPointToPixel(p));
          } else if (vo.getType() == 2) {
            // クーポン
            map.put(vo.getCouponId(), mConversion.geoPointToPixel(p));
          }
        }
      }
    }

    boolean showSearchAround = (mSearchType == Constants.SearchResultType.AROUND);

    mTileMapView.showSpot(
        mConversion.geoPointToPixel(mSpotStartLL),
        map,
        showSearchAround);
  }

  private void hideTileMapViewSpot() {
    mTileMapView.hideSpot();
  }

  /**
   * Selecting a marker stops following and hides the long-press pin.
   */
  private void selectTileMapViewSpot(int spotId) {
    setFollowMode(false);
    mTileMapView.selectSpot(spotId);
    hideAddBookmarkIcon();
  }

  /**
   * This two-argument form always treats the result as inside a map.
   */
  private void showFukidashi(int drawPosition, boolean isSpot) {
    showFukidashi(drawPosition, true, isSpot);
  }

  /**
   * drawPosition is the visible column the fukidashi points at. The detail button shows only for
   * spots, and the goal and map buttons become invisible when the result lies outside every map.
   */
  private void showFukidashi(int drawPosition, boolean isInEitherMap, boolean isSpot) {
    if (isSpot) {
      mBtnFukidashiItemDetail.setVisibility(View.VISIBLE);
    } else {
      mBtnFukidashiItemDetail.setVisibility(View.GONE);
    }

    Animation animation =
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fukidashi_visible);

    mLayoutFukidashi.setPosition(drawPosition);
    mLayoutFukidashi.setVisibility(View.VISIBLE);
    mTxtFukidashiName.setText(mActiveSpotVo.getName());
    mLayoutFukidashi.startAnimation(animation);

    if (isInEitherMap) {
      mBtnFukidashiSetGoal.setVisibility(View.VISIBLE);
      mBtnFukidashiGoogleMap.setVisibility(View.VISIBLE);
    } else {
      mBtnFukidashiSetGoal.setVisibility(View.INVISIBLE);
      mBtnFukidashiGoogleMap.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * 長押しされた場所を示すアイコンを非表示にする
   */
  private void hideAddBookmarkIcon() {
    if (mLongPressedOffset.x != -1 && mLongPressedOffset.y != -1) {
      mLayoutAddFavorite.setVisibility(View.INVISIBLE);
      mLongPressedOffset.x = -1;
      mLongPressedOffset.y = -1;
    }
  }

  /*
   * （非 Javadoc）
   * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView,
   * android.view.View, int, long)
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Selects the tapped result and places the fukidashi over its visible column, the tapped index
    // minus the first visible index (e.g. 7 - 5 = 2). It then moves to the most detailed map
    // holding the result and selects its marker by the same key that showTileMapViewSpot used.
    mActiveSpotVo = (SearchResultVo)parent.getItemAtPosition(position);

    PointD targetLL = new PointD(mActiveSpotVo.getLatitude(), mActiveSpotVo.getLongitude());

    final boolean isInEitherMap = isInEitherMap(targetLL);
    int onClickPosition = position - mListView.getLeftPosition();

    showFukidashi(onClickPosition, isInEitherMap, (mActiveSpotVo.getType() == 1));

    if (isInEitherMap) {
      changeMap(getLargestMapSortNo(targetLL));
    } else {
      showDialog(R.id.dialog_is_not_in_map_spot, new Bundle());
    }

    if (mSearchType == Constants.SearchResultType.BOOKMARK) {
      selectTileMapViewSpot(mActiveSpotVo.getSeq());
    } else if (mSearchType == Constants.SearchResultType.AROUND || mSearchType == Constants.SearchResultType.DETAIL) {
      if (mActiveSpotVo.getType() == 1) {
        selectTileMapViewSpot(mActiveSpotVo.getSpotId());
      } else if (mActiveSpotVo.getType() == 2) {
        selectTileMapViewSpot(mActiveSpotVo.getCouponId());
      }
    }
  }

  /**
   * A column is a fifth of the list width minus padding on both sides: width 1000 and padding 8
   * give 200 - 16 = 184.
   */
  private int getListViewColumnWidth() {
    int paddingDimension = getResources().getDimensionPixelSize(R.dimen.padding_s);
    return (mListView.getWidth() / 5) - paddingDimension * 2;
  }

  /**
   * Records the present position when it has moved past the threshold from the last recorded
   * point, dropping the oldest entry once Constants.History.LIMIT is reached, then redraws the
   * track using only the points inside the active map.
   */
  private void addHistory() {
    int thresholdDistance;

    if (mHistoryList.size() < HISTORY_DISTANCE_10_SAVE_COUNT) {
      thresholdDistance = Constants.History.DISTANCE_10;
    } else {
      thresholdDistance = Constants.History.DISTANCE_20;
    }

    if (mCoords.calcDistance(mLastHistoryLL, mPresentLL) > thresholdDistance) {
      if (mHistoryList.size() >= Constants.History.LIMIT) {
        mHistoryList.remove(0);
      }
      // The list stores the mPresentLL object itself; setPresentLL receives a new PointD from each
      // of its callers here, so stored entries keep their values.
      mHistoryList.add(mPresentLL);
      mLastHistoryLL = mPresentLL;

      ArrayList<Point> historyListPixel = new ArrayList<Point>();
      for (PointD p : mHistoryList) {
        if (isInMap(p)) {
          Point pixelPos = mConversion.geoPointToPixel(p);
          historyListPixel.add(pixelPos);
        }
      }

      mTileMapView.navigationProgress(historyListPixel);
    }
  }

  /**
   * Without a known position, -1 is passed to Util.distanceToString.
   */
  private void refleshDistanceToGoal() {
    int distance = (mIsLocated) ?
        (int)mCoords.calcDistance(mPresentLL, mGoalLL) : -1;
    mNaviGoalDistance.setText(Util.distanceToString(distance));
  }

  /**
   * When calcDistance to the active spot gives 30 or less, the arrival dialog appears, once per
   * navigation.
   */
  private void checkArrivalGoalPoint() {
    int distance = (int)mCoords.calcDistance(mPresentLL, new PointD(mActiveSpotVo.getLatitude(), mActiveSpotVo.getLongitude()));
    if (distance <= 30) {
      if (!mIsShownArrivalGoalDialog) {
        mIsShownArrivalGoalDialog = true;
        showDialog(R.id.dialog_arrival_goal, new Bundle());
      }
    }
  }

  /**
   * Search key presses are consumed so they do nothing while this non-cancelable dialog is open.
   */
  private Dialog createDialogGpsConfirm(int argId, Bundle args) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_title_confirm);
    builder.setMessage(R.string.map_dialog_confirm_message);
    builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    builder.setCancelable(false);
    builder.setOnKeyListener(new OnKeyListener() {
      @Override
      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
          return true;
        }
        return false;
      }
    });
    return builder.create();
  }

  /**
   * The message comes from bundle_key_message; changeMap calls removeDialog after each use, so the
   * next showDialog builds the dialog again with a fresh message.
   */
  private Dialog createDialogProgress(int argId, Bundle args) {
    ProgressDialog progressDialog = new ProgressDialog(this);
    progressDialog.setMessage(args.getString("bundle_key_message"));
    return progressDialog;
  }

  /**
   * Lists every map; choosing one switches to it, closes the footer menu and removes the dialog.
   * Back only dismisses, so the same cached dialog is shown next time.
   */
  private Dialog createDialogChangeMap(final int argId, Bundle args) {
    ListView listView = new ListView(getApplicationContext());
    listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapListVo vo = (MapListVo)parent.getItemAtPosition(position);
        changeMap(vo.getSort());
        if (mIsVisibleFooterMenu) {
          changeVisibleStateFooterMenu();
        }
        removeDialog(argId);
      }
    });
    DialogChangeMapAdapter adapter =
        new DialogChangeMapAdapter(getApplicationContext(), 0, mMapList);

    listView.setAdapter(adapter);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(args.getString("bundle_key_title"));
    builder.setView(listView);
    builder.setPositiveButton(R.string.dialog_button_back, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    return builder.create();
  }

  /**
   * Builds the around-search dialog with one button per large category from the database; onClick
   * and the searches close it through removeDialog, so each opening rebuilds the buttons.
   */
  private Dialog createDialogSearchAround(int argId, Bundle args) {
    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.dialog_search_around, null);
    ((Button)view.findViewById(R.id.dialogSearchAroundBtnClose)).setOnClickListener(this);

    View buttonsLayout = createDialogSearchAroundButtonsForDynamic();
    ScrollView scrollView = (ScrollView)view.findViewById(R.id.dialogSearchAroundScrollView);
    scrollView.addView(buttonsLayout);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    AlertDialog dialog = builder.create();
    dialog.setView(view, 0, 0, 0, 0);
    return dialog;
  }

  /**
   * Lays out the category buttons two per row and appends the All image after the last one. Three
   * categories give rows [0, 1] and [2, All]; four give [0, 1], [2, 3] and [All]. An empty list
   * gives an empty table with no All image.
   */
  private View createDialogSearchAroundButtonsForDynamic() {
    List<GenreMasterVo> list = mSpotDb.getLargeCategoryList();

    TableLayout tableLayout = new TableLayout(getApplicationContext());
    tableLayout.setLayoutParams(new LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));

    int paddingS = Util.convertDpToPx(getApplicationContext(), 5);

    TableRow tableRow = new TableRow(getApplicationContext());
    tableRow.setLayoutParams(new TableLayout.LayoutParams(
        LayoutParams.WRAP_CONTENT,
        LayoutParams.WRAP_CONTENT));
    tableRow.setPadding(paddingS, paddingS, paddingS, paddingS);
    tableRow.setGravity(Gravity.CENTER_HORIZONTAL);

    int paddingM = Util.convertDpToPx(getApplicationContext(), 10);

    for (int i = 0; i < list.size(); i++) {
      boolean isRight;
      // Odd indices are right-hand buttons; their margins mirror the left ones, so each pair has
      // the larger margin on the outside.
      if (i % 2 == 1) {
        isRight = true;
      } else {
        isRight = false;
      }

      GenreMasterVo vo = list.get(i);
      AroundSearchDialogButton button =
          new AroundSearchDialogButton(getApplicationContext(), mWorkingDir, vo.getIcon());
      button.setId(ID_SEARCH_AROUND_BUTTON_FOR_DYNAMIC_CATEGORY);
      TableRow.LayoutParams params = new TableRow.LayoutParams(
          LayoutParams.WRAP_CONTENT,
          LayoutParams.WRAP_CONTENT);
      params.leftMargin = (isRight) ? paddingS : paddingM;
      params.rightMargin = (isRight) ? paddingM : paddingS;
      button.setLayoutParams(params);
      button.setTag(vo);
      button.setOnClickListener(this);
      tableRow.addView(button);

      // A right-hand button completes its row, so the row is added and a fresh one started.
      if (isRight) {
        tableLayout.addView(tableRow);

        tableRow = new TableRow(getApplicationContext());
        tableRow.setLayoutParams(new TableLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT));
        tableRow.setPadding(paddingS, paddingS, paddingS, paddingS);
        tableRow.setGravity(Gravity.CENTER_HORIZONTAL);
      }

      // After the last category the All image joins the current row. When that row was just
      // started, it stands alone with right-hand margins.
      if (i + 1 == list.size()) {
        ImageView imageView = new ImageView(getApplicationContext());
        imageView.setId(R.id.dialogSearchAroundBtnAll);
        imageView.setBackgroundDrawable(null);
        imageView.setImageResource(R.drawable.dialog_search_around_all_selector);
        TableRow.LayoutParams params1 = new TableRow.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
        if (isRight) {
          params1.leftMargin = paddingS;
          params1.rightMargin = paddingM;
        }
        imageView.setLayoutParams(params1);
        imageView.setOnClickListener(this);
        tableRow.addView(imageView);

        tableLayout.addView(tableRow);
      }
    }

    return tableLayout;
  }

  /**
   * Title, message and button text all come from the bundle given to showDialog.
   */
  private Dialog createDialogBookmarkIsEmpty(int argId, final Bundle args) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(args.getString("bundle_key_title"));
    builder.setMessage(args.getString("bundle_key_message"));
    builder.setPositiveButton(args.getString("bundle_key_positive_button"),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    return builder.create();
  }

  /**
   * Built from the bundle on first show; onPrepareDialog later updates only the message, so the
   * title and button keep their first values.
   */
  private Dialog createDialogIsNotInMaps(int argId, Bundle args) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(args.getString("bundle_key_title"));
    builder.setMessage(args.getString("bundle_key_message"));
    builder.setPositiveButton(args.getString("bundle_key_positive_button"),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    return builder.create();
  }

  /**
   * Offers the system location settings so GPS can be turned on.
   */
  private Dialog createDialogIsNotGpsEnabled(int argId, Bundle args) {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle(R.string.dialog_title_confirm);
    builder.setMessage(R.string.map_dialog_is_not_gps_enabled);
    builder.setPositiveButton(R.string.dialog_button_location_setting,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            startActivity(intent);
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    return builder.create();
  }

  /**
   * Yes starts navigation even though the present position lies outside every map.
   */
  private Dialog createDialogOutOfArea() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.navi_out_of_area_dialog_message);
    builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        startNavigationModeExecute();
      }
    });
    builder.setNeutralButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    return builder.create();
  }

  /**
   * Continue keeps navigating; Finish ends navigation.
   */
  private Dialog createDialogArrivalGoal() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.map_dialog_arrival_goal_message);
    builder.setPositiveButton(R.string.map_dialog_arrival_goal_button_continue,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });
    builder.setNegativeButton(R.string.map_dialog_arrival_goal_button_finish,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            stopNavigationMode();
          }
        });

    return builder.create();
  }

  private Dialog createGoogleMapCinfirmDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.spot_detail_dialog_message_google_map_confirm);
    builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // The geo: URI carries the active spot's latitude and longitude as the query, and the
        // intent names the Google Maps activity explicitly.
        String urlString = "geo:0,0?q=" + mActiveSpotVo.getLatitude() + "," + mActiveSpotVo.getLongitude();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        intent.setData(Uri.parse(urlString));
        startActivity(intent);
      }
    });
    builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    return builder.create();
  }

  private Dialog createDialogIsNotInMapsSpot() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(
        getString(R.string.map_dialog_is_not_in_map_spot_message));
    builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    return builder.create();
  }

  /**
   * Yes deletes the bookmark of the active spot in this publication, then shows the completion
   * dialog.
   */
  private Dialog createDialogIsNotExistsSpot() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getString(R.string.map_dialog_confirm_message_delete_bookmark,
        mActiveSpotVo.getName()));
    builder.setPositiveButton(R.string.dialog_button_yes, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        LocalDb db = new LocalDb(getApplicationContext());
        db.deleteBookmark(mActiveSpotVo.getSpotId(), mPublishId);
        showDialog(R.id.dialog_spot_detail_delete_bookmark_complete);
      }
    });
    builder.setNegativeButton(R.string.dialog_button_no, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });

    return builder.create();
  }

  /**
   * OK reloads the bookmark list and hides the fukidashi of the deleted entry.
   */
  private Dialog createDialogDeleteBookmarkComplete() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(R.string.spot_detail_toast_del_data);
    builder.setPositiveButton(R.string.dialog_button_ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            searchBookmarkSpot();
            mLayoutFukidashi.setVisibility(View.GONE);
            dialog.dismiss();
          }
        });

    return builder.create();
  }

  /**
   * Lists the map choices built by onTapKoban. Choosing one or cancelling removes the dialog, so
   * the next tap builds it with its new list.
   */
  private Dialog createDialogChangeMapFromKoban(final int argId, Bundle args) {
    ListView listView = new ListView(getApplicationContext());
    listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    listView.setCacheColorHint(Color.TRANSPARENT);
    listView.setOnItemClickListener(new OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MapListVo vo = (MapListVo)parent.getItemAtPosition(position);

        // A base point of (0, 0) opens the map at its default position instead.
        if (vo.getBasePointLat() == 0.0 && vo.getBasePointLon() == 0.0) {
          changeMap(vo.getSort());
        } else {
          changeMap(
              vo.getSort(),
              new PointD(vo.getBasePointLat(), vo.getBasePointLon()));
        }

        if (mIsVisibleFooterMenu) {
          changeVisibleStateFooterMenu();
        }
        removeDialog(argId);
      }
    });
    DialogChangeMapAdapter adapter =
        new DialogChangeMapAdapter(getApplicationContext(), 0, mSelectedMapPointList);

    listView.setAdapter(adapter);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(listView);
    builder.setTitle(R.string.map_dialog_change_map_from_koban_title);
    builder.setPositiveButton(R.string.dialog_button_close, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
      }
    });
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        removeDialog(argId);
      }
    });
    return builder.create();
  }

  /*
   * （非 Javadoc）
   * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog, android.os.Bundle)
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
    super.onPrepareDialog(id, dialog, args);

    // A created dialog is cached, so the spot name in its message, or the reason the present
    // place cannot be shown, is refreshed each time it is shown.
    if (id == R.id.dialog_is_not_exists_spot) {
      AlertDialog alertDialog = (AlertDialog)dialog;
      alertDialog.setMessage(getString(R.string.map_dialog_confirm_message_delete_bookmark,
          mActiveSpotVo.getName()));
    } else if (id == R.id.dialog_is_not_in_maps) {
      ((AlertDialog)dialog).setMessage(args.getString("bundle_key_message"));
    }
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.app.Activity#onCreateDialog(int)
   */
  @Override
  protected Dialog onCreateDialog(int id, Bundle args) {
    // Maps each dialog id to its builder; ids not listed go to the superclass.
    if (id == R.id.dialog_gps_confirm) {
      return createDialogGpsConfirm(id, args);
    } else if (id == R.id.dialog_progress) {
      return createDialogProgress(id, args);
    } else if (id == R.id.dialog_change_map) {
      return createDialogChangeMap(id, args);
    } else if (id == R.id.dialog_search_around) {
      return createDialogSearchAround(id, args);
    } else if (id == R.id.dialog_bookmark_is_empty) {
      return createDialogBookmarkIsEmpty(id, args);
    } else if (id == R.id.dialog_is_not_in_maps) {
      return createDialogIsNotInMaps(id, args);
    } else if (id == R.id.dialog_gps_is_not_enabled) {
      return createDialogIsNotGpsEnabled(id, args);
    } else if (id == R.id.dialog_out_of_area) {
      return createDialogOutOfArea();
    } else if (id == R.id.dialog_arrival_goal) {
      return createDialogArrivalGoal();
    } else if (id == R.id.dialog_search_root) {
      return createGoogleMapCinfirmDialog();
    } else if (id == R.id.dialog_is_not_in_map_spot) {
      return createDialogIsNotInMapsSpot();
    } else if (id == R.id.dialog_is_not_exists_spot) {
      return createDialogIsNotExistsSpot();
    } else if (id == R.id.dialog_spot_detail_delete_bookmark_complete) {
      return createDialogDeleteBookmarkComplete();
    } else if (id == R.id.dialog_change_map_from_koban) {
      return createDialogChangeMapFromKoban(id, args);
    } else {
      return super.onCreateDialog(id, args);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only RESULT_OK results act. Spot and coupon screens may return a spot_id to show in detail;
    // after a bookmark screen, a bookmark list on display is reloaded, or removed when no
    // bookmarks remain.
    if (resultCode == RESULT_OK) {
      switch (requestCode) {
        case Constants.RequestCode.SPOT:
        case Constants.RequestCode.COUPON:
          if (data.hasExtra("spot_id")) {
            searchSpotDetail(data.getIntExtra("spot_id", -1), false);
          }
          break;
        case Constants.RequestCode.BOOKMARK:
          if (mSearchType == Constants.SearchResultType.BOOKMARK) {
            boolean isBookmarkExists = true;

            LocalDb db = new LocalDb(getApplicationContext());

            // Checked here on the UI thread; searchBookmarkSpot then reads the list again on its
            // own thread.
            List<BookmarkVo> list = db.getBookmarkList(mPublishId, mPresentLL, true);

            isBookmarkExists = (list.size() > 0);

            if (isBookmarkExists) {
              searchBookmarkSpot();
            } else {
              removeSearchResultList();
            }
          }
          break;
        default:
          break;
      }
    }
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.app.Activity#onResume()
   */
  @Override
  protected void onResume() {
    // Registers the location and orientation listeners again, hides the pin and resets the GPS
    // icon with an accuracy of 1000.
    super.onResume();
    registLocationListener();
    registerOrientationSensorListener();
    hideAddBookmarkIcon();
    changeGpsStatus(1000.0F);

    // With GPS off, the present position is reset to a new PointD and marked unknown.
    if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      setPresentLL(new PointD());
      mIsLocated = false;
    }

    // A render thread is started here only after initMap has run, because initMap starts the first
    // one itself.
    if (mThread == null && !mIsFirstOnWindowFocusChanged) {
      mThread = new Thread(this);
      mThread.start();
    }
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.app.Activity#onPause()
   */
  @Override
  protected void onPause() {
    // Clearing mThread ends the render loop; the listeners are removed so no position or sensor
    // events arrive while paused.
    super.onPause();
    unregistLocationListener();
    unregisterOrientationSensorListener();
    mThread = null;
    System.gc();
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.app.Activity#onStop()
   */
  @Override
  protected void onStop() {
    // Releases the tile view's cache while the activity is not visible.
    super.onStop();
    hideAddBookmarkIcon();
    mTileMapView.cacheRelease();
    System.gc();
  }

  /*
   * (非 Javadoc)
   * 
   * @see android.app.Activity#onDestroy()
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ends any render loop still running.
    mThread = null;
  }

  /*
   * （非 Javadoc）
   * @see android.location.LocationListener#onStatusChanged
   */
  @Override
  public void onStatusChanged(String provider, int status, Bundle extras) {

  }

  /*
   * （非 Javadoc）
   * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
   */
  @Override
  public void onProviderEnabled(String provider) {
  }

  @Override
  public void onProviderDisabled(String provider) {

  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onMove(float, float,
   * float)
   */
  @Override
  public void onMove(float offsetX, float offsetY, float scale) {
    // Any pan stops following and hides the fukidashi and the pin; onZoom does the same.
    setFollowMode(false);
    mLayoutFukidashi.setVisibility(View.GONE);
    hideAddBookmarkIcon();
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onZoom(float, float,
   * float)
   */
  @Override
  public void onZoom(float offsetX, float offsetY, float scale) {
    setFollowMode(false);
    mLayoutFukidashi.setVisibility(View.GONE);
    hideAddBookmarkIcon();
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onSingleLongPress(float,
   * float, float, float)
   */
  @Override
  public void onSingleLongPress(float offsetX, float offsetY, float localX, float localY) {
    // Drops the pin with its bottom centre at the touch point: for a 40 by 60 pin touched at (100,
    // 200) the margins are (80, 140).
    RelativeLayout.LayoutParams params =
        new RelativeLayout.LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT);
    params.leftMargin = (int)(localX - mLayoutAddFavorite.getWidth() / 2);
    params.topMargin = (int)(localY - mLayoutAddFavorite.getHeight());

    mLayoutAddFavorite.setLayoutParams(params);
    mLayoutAddFavorite.setVisibility(View.VISIBLE);

    Animation anim =
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.falldown_pin);
    mLayoutAddFavorite.startAnimation(anim);

    // The touch is turned into map pixels as the negated offset plus the local position divided by
    // scale: offset (-200, -100), touch (50, 80) and scale 2 give (225, 140). That pixel is then
    // turned into latitude and longitude.
    mLongPressedOffset.x = (int)offsetX;
    mLongPressedOffset.y = (int)offsetY;
    PointF pointF =
        new PointF(
            -mLongPressedOffset.x + localX / mTileMapView.getScale(),
            -mLongPressedOffset.y + localY / mTileMapView.getScale());

    PointF pressedLL = mConversion.convertLocalToGlobal2(pointF);

    mFavoriteLL.set(pressedLL.x, pressedLL.y);
  }

  /*
   * (非 Javadoc)
   * 
   * @see jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onChangeFullScreenMode()
   */
  @Override
  public void onChangeFullScreenMode() {
    changeFullScreenMode();
  }

  /*
   * （非 Javadoc）
   * @see
   * jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onSelectSpot(int)
   */
  @Override
  public void onSelectSpot(int spotId) {
    // Finds the result of the tapped marker by the key used for markers, scrolls the list to it
    // and shows the fukidashi. In AROUND and DETAIL a coupon id match is checked before a spot id
    // and hides the detail button. The map then centres on the result.
    if (mIsVisibleFooterMenu) {
      changeVisibleStateFooterMenu();
    }

    if (mSearchType == Constants.SearchResultType.BOOKMARK) {
      for (int i = 0; i < mResultList.size(); i++) {
        if (spotId == mResultList.get(i).getSeq()) {
          mActiveSpotVo = mResultList.get(i);
          int position = mListView.scrollToSpot(i);
          showFukidashi(position, true);
          break;
        }
      }
    } else if (mSearchType == Constants.SearchResultType.AROUND || mSearchType == Constants.SearchResultType.DETAIL) {
      for (int i = 0; i < mResultList.size(); i++) {
        if (spotId == mResultList.get(i).getCouponId()) {
          mActiveSpotVo = mResultList.get(i);
          int position = mListView.scrollToSpot(i);
          showFukidashi(position, false);
          break;
        } else if (spotId == mResultList.get(i).getSpotId()) {
          mActiveSpotVo = mResultList.get(i);
          int position = mListView.scrollToSpot(i);
          showFukidashi(position, true);
          break;
        }
      }
    }

    // When no result matched, mActiveSpotVo keeps its previous value.
    mTileMapView.moveToPoint(mConversion.geoPointToPixel(new PointD(mActiveSpotVo.getLatitude(),
        mActiveSpotVo.getLongitude())));

    hideAddBookmarkIcon();

    // A marker tap also leaves full-screen mode.
    if (!mIsVisibleItems) {
      changeFullScreenMode();
    }
  }

  @Override
  public void onTapKoban(List<MapPointVo> list) {

    if (list == null || list.size() == 0) {
      // タップ位置に小板が存在しない場合はなにもしない
      return;
    } else if (list.size() == 1) {
      // タップ位置に１つだけ小板が存在する場合は、その小板へジャンプする
      changeMapForMapNo(list.get(0));
    } else {
      // With several kobans, each becomes a MapListVo carrying the koban's name and coordinate as
      // base point plus the sort number of its map; kobans whose map number matches no map are
      // left out.
      mSelectedMapPointList = new ArrayList<MapListVo>();

      for (MapPointVo mapPointVo : list) {
        for (MapListVo mapListVo : mMapList) {
          if (mapListVo.getNo() == mapPointVo.getMapNo()) {
            MapListVo selectedMap = new MapListVo();
            selectedMap.setName(mapPointVo.getName());
            selectedMap.setBasePointLat(mapPointVo.getLatitude());
            selectedMap.setBasePointLon(mapPointVo.getLongitude());
            selectedMap.setSort(mapListVo.getSort());

            mSelectedMapPointList.add(selectedMap);
            break;
          }
        }
      }

      showDialog(R.id.dialog_change_map_from_koban);
    }
  }

  @Override
  public void onScrollFinish(int displayOffset, int position) {
  }

  @Override
  public void onScroll(int currentX, int position) {
    // Scrolling the list hides the fukidashi, since it no longer lines up with its column.
    mLayoutFukidashi.setVisibility(View.GONE);
  }

  /*
   * （非 Javadoc）
   * @see android.location.LocationListener#onLocationChanged(android.location.Location)
   */
  @Override
  public void onLocationChanged(Location location) {
    // The location passed in is not used. When GPS is enabled, the better of the last known GPS
    // and network locations, as chosen by Util.getBetterLocation, updates the icon, the position
    // and the accuracy circle. Updates are dropped before the first map loads and while changeMap
    // runs.
    if (mConversion != null) {
      if (!mIsChangingMap) {

        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
          Location gps = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
          Location network = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
          Location currentLocation = Util.getBetterLocation(gps, network);

          if (currentLocation != null) {
            float accuracy = currentLocation.getAccuracy();
            changeGpsStatus(accuracy);
            mIsLocated = true;
            setPresentLL(new PointD(currentLocation.getLatitude(), currentLocation.getLongitude()));
            // Accuracy in metres becomes a pixel radius on the active map.
            mTileMapView.setAccuracyPixel(mConversion.getMeterToPixel((int)accuracy));

            // During navigation the distance, arrival check and track all follow the new position.
            if (mIsNavigationMode) {
              refleshDistanceToGoal();
              checkArrivalGoalPoint();
              addHistory();
            }

            if (mIsFollowMode) {
              moveToPresentPoint();
            }
          }
        }
      }
    }
  }

  /**
   * Every position change goes through here, so the marker and mIsInEitherMap stay current.
   */
  private void setPresentLL(PointD ll) {
    mPresentLL = ll;
    refleshPresentPos();
  }

  /*
   * （非 Javadoc）
   * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The menu key toggles the footer menu; other keys go to the superclass.
    boolean handled;

    switch (keyCode) {
      case KeyEvent.KEYCODE_MENU:
        changeVisibleStateFooterMenu();
        handled = true;
        break;
      default:
        handled = super.onKeyDown(keyCode, event);
        break;
    }

    return handled;
  }

  /*
   * （非 Javadoc）
   * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    // The orientation azimuth in degrees is negated, so facing 90 gives -90. In heading-up mode
    // the map and the compass turn against the heading; otherwise only the present marker turns.
    int angle = (int)-event.values[0]; // 方位角

    if (mIsHeadingUpMode) {
      mTileMapView.setAnimateRotate(angle);
      mCompasView.setAnimateRotate(angle);
    } else {
      mTileMapView.setAnimateRotatePresent(angle);
    }
  }

  /*
   * （非 Javadoc）
   * @see
   * android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }

  /*
   * （非 Javadoc）
   * @see java.lang.Runnable#run()
   */
  @Override
  public final void run() {
    long elapsedTime;
    long oldTime = System.currentTimeMillis();
    long newTime;

    // Render loop run on its own thread. It ends once mThread no longer names this thread, as after
    // onPause and onDestroy, or a new loop started by onResume. It runs only while the window has
    // focus, and advances the map and compass at most once every 16 ms, about 60 frames a second.
    while (true) {
      if (mThread != Thread.currentThread()) {
        break;
      }
      if (hasWindowFocus()) {
        newTime = System.currentTimeMillis();
        elapsedTime = newTime - oldTime;

        // When 16 ms or less have passed, the thread sleeps for the rest, e.g. 10 ms after 6; an
        // interrupt only ends the sleep early.
        if (elapsedTime > 16) {
          mTileMapView.update();
          mCompasView.update();
          oldTime = newTime;
        } else {
          try {
            Thread.sleep(16 - elapsedTime);
          } catch (InterruptedException e) {
          }
        }
      }
    }
  }

  /*
   * （非 Javadoc）
   * @see jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onDoubleLongPress(float,
   * float, android.graphics.PointF, android.graphics.PointF)
   */
  @Override
  public void onDoubleLongPress(float offsetX, float offsetY, PointF point1, PointF point2) {
    // Only one distance view exists at a time: a further double long press is ignored until
    // onRemoveDistanceView allows adding again. The long-press pin is hidden first.
    if (mCanAddDistanceView) {
      if (mLongPressedOffset.x != -1 && mLongPressedOffset.y != -1) {
        mLayoutAddFavorite.setVisibility(View.INVISIBLE);
        mLongPressedOffset.x = -1;
        mLongPressedOffset.y = -1;
      }

      mPointToDistanceView =
          new PointToDistanceView(getApplicationContext(), point1, point2,
              offsetX, offsetY, mConversion, mTileMapView.getScale());
      mPointToDistanceView.setOnMapMovedListener(this);
      mMapLayoutRoot.addView(mPointToDistanceView);
      mCanAddDistanceView = false;
    }
  }

  /*
   * （非 Javadoc）
   * @see jp.dordetia.android.visittoyama.listener.OnTileMapViewListener#onRemoveDistanceView()
   */
  @Override
  public void onRemoveDistanceView() {
    // Removes the distance view and allows a new one.
    mMapLayoutRoot.removeView(mPointToDistanceView);
    mCanAddDistanceView = true;
  }

  /**
   * ナビゲーションモードのレイアウトを表示する
   */
  private void showNaviLayout() {
    // The right padding adds the compass width, so the bar's content stays clear of the compass.
    mMapLayoutNavi.setVisibility(View.VISIBLE);
    int paddingDimension = getResources().getDimensionPixelSize(R.dimen.padding_s);
    mMapLayoutNavi.setPadding(
        paddingDimension,
        paddingDimension,
        paddingDimension + mCompasView.getWidth(),
        paddingDimension);
  }

  /**
   * GPSの測位状態を表すアイコンを表示する
   * 
   * @param accuracy 精度
   */
  private void changeGpsStatus(float accuracy) {
    // Picks a status image by checking accuracy against the LV3, LV2 and LV1 thresholds in that
    // order, first match winning. Anything above them, or GPS turned off, shows the off image. The
    // icon stays visible in every case.
    if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
      if (accuracy < Constants.GpsAccuracyStatus.GPS_ACCURACY_LV3) {
        mGpsStatusImg.setVisibility(View.VISIBLE);
        mGpsStatusImg.setImageResource(R.drawable.map_gps_status_3);
      } else if (accuracy < Constants.GpsAccuracyStatus.GPS_ACCURACY_LV2) {
        mGpsStatusImg.setVisibility(View.VISIBLE);
        mGpsStatusImg.setImageResource(R.drawable.map_gps_status_2);
      } else if (accuracy < Constants.GpsAccuracyStatus.GPS_ACCURACY_LV1) {
        mGpsStatusImg.setVisibility(View.VISIBLE);
        mGpsStatusImg.setImageResource(R.drawable.map_gps_status_1);
      } else {
        mGpsStatusImg.setVisibility(View.VISIBLE);
        mGpsStatusImg.setImageResource(R.drawable.map_gps_status_off);
      }
    } else {
      mGpsStatusImg.setVisibility(View.VISIBLE);
      mGpsStatusImg.setImageResource(R.drawable.map_gps_status_off);
    }
  }

  /*
   * （非 Javadoc）
   * @see android.app.Activity#onWindowFocusChanged(boolean)
   */
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    // Runs only on the first focus change, when the tile view has its laid-out size; initMap needs
    // that size before the first changeMap.
    if (mIsFirstOnWindowFocusChanged) {
      mMapViewWidth = mTileMapView.getWidth();
      mMapViewHeight = mTileMapView.getHeight();
      initMap();
      mIsFirstOnWindowFocusChanged = false;
    }
  }

}
