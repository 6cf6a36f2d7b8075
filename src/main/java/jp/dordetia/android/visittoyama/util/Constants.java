package jp.dordetia.android.visittoyama.util;

/**
 * 定数値をまとめた定数クラス
 */
public final class Constants {

    /** TAG */
    public static final String TAG                          = "VisitToyama"; //$NON-NLS-1$

    /** IS_DEBUG */
    public static final boolean IS_DEBUG                    = false;
    
    /**
     * DBの定数値
     */
    public static final class Database {
    	/** ブックマークのカテゴリ：スポット */
    	public static final int BOOKMARK_CATEGORY_SPOT = 1;
    	
    	/** ブックマークのカテゴリ：ユーザー */
    	public static final int BOOKMARK_CATEGORY_USER = 2;
    }
    
    /**
     * ダイアログ用の定数値
     */
    public static final class Dialog {
        /** ダイアログのタイトルキー */
        public static final String BUNDLE_KEY_TITLE = "bundle_key_title";

        /** ダイアログのメッセージキー */
        public static final String BUNDLE_KEY_MESSAGE = "bundle_key_message";

        /** ダイアログのポジティブボタンのキー */
        public static final String BUNDLE_KEY_POSITIVE_BUTTON = "bundle_key_positive_button";

        /** ダイアログのネガティブボタンのキー */
        public static final String BUNDLE_KEY_NEGATIVE_BUTTON = "bundle_key_negative_button";

        /** 電話番号のキー */
        public static final String BUNDLE_KEY_TELEPHONE_NUMBER = "bundle_key_telephone_number";

        /** ポジションのキー */
        public static final String BUNDLE_KEY_POSITION = "bundle_key_position";
        
        /** 件数のキー */
        public static final String BUNDLE_KEY_COUNT = "bundle_key_count";
        
        /** 最大件数のキー */
        public static final String BUNDLE_KEY_MAX_COUNT = "bundle_key_max_count";

        /** スポットIDのキー */
        public static final String BUNDLE_KEY_SPOT_ID = "bundle_key_spot_id";

        /** スポット名のキー */
        public static final String BUNDLE_KEY_SPOT_NAME = "bundle_key_spot_name";

        /** 対象のアプリ名のキー */
        public static final String BUNDLE_KEY_TARGET_APP_NAME = "bundle_key_target_app_name";

        /** 対象がウェブサイトかのキー */
        public static final String BUNDLE_KEY_IS_WEBSITE = "bundle_key_is_website";
        
        /** プログレスバーの最大値のキー */
        public static final String BUNDLE_KEY_PROGRESS_MAX = "bundle_key_progress_max";
        
        /** ファイル数 */
        public static final String BUNDLE_KEY_FILE_COUNT = "bundle_key_file_count";
    }

    /**
     * ファイル関連の定数値
     */
    public static final class File {
        /** データベースのファイル名 */
        public static final String DATABASE_NAME = "us.sqlite"; //$NON-NLS-1$
        
        /** 拡張子　JPG */
        public static final String EXTENSION_JPG = "jpg"; //$NON-NLS-1$
        
        /** パスワード */
        public static final String PASSWORD = "PASSWORD_PLACEHOLDER";
        
        /** クーポンディレクトリ */
        public static final String DIRECTORY_COUPON = "coupon";
        
        /** クーポンのメイン */
        public static final String DIRECTORY_COUPON_MAIN = "main";
        
        /** クーポンのサムネイル */
        public static final String DIRECTORY_COUPON_THUMBNAIL = "tumbnail";
        
        /** クーポンのタイトル */
        public static final String DIRECTORY_COUPON_TITLE = "title";
        
        /** アイコン */
        public static final String DIRECTORY_ICON = "icon";
        
        /** 検索結果 */
        public static final String DIRECTORY_SEARCH = "search";
        
        /** パブリッシュ写真情報格納ディレクトリ名 */
        public static final String PUBLISH_IMAGE_DIRECTORY = "publish_image";
        
        /** 旅遊情報ディレクトリ */
        public static final String TRAVEL_INFORMATION_IMAGE_DIRECTORY = "info";
    }

    /**
     * ジャンルの定数値
     */
    public static final class Genre {
        /** ALL */
        public static final int ALL = -1; //$NON-NLS-1$

        /** グルメ */
        public static final int GOURMET = 1; //$NON-NLS-1$

        /** カフェ */
        public static final int CAFE = 2; //$NON-NLS-1$

        /** 遊ぶ */
        public static final int PLAY = 3; //$NON-NLS-1$

        /** ショッピング */
        public static final int SHOPPING = 4; //$NON-NLS-1$

        /** イベント */
        public static final int EVENT = 5; //$NON-NLS-1$
    }

    /**
     * GPS精度の定数値
     */
    public static final class GpsAccuracyStatus {
        /** 精度レベル1 */
        public static final float GPS_ACCURACY_LV1 = 200.0f;

        /** 精度レベル2 */
        public static final float GPS_ACCURACY_LV2 = 50.0f;

        /** 精度レベル3 */
        public static final float GPS_ACCURACY_LV3 = 20.0f;
    }

    /**
     * HandlerのWhatの定数値
     */
    public static final class HandlerWhat {
        /** シングルロングプレス */
        public static final int ON_SINGLE_LONG_PRESS = 2;

        /** ダブルロングプレス */
        public static final int ON_DOUBLE_LONG_PRESS = 3;

        /** 地図の変更 */
        public static final int ON_MAP_CHANGED = 4;
    }
    
    /**
     * 大ジャンルコードの定数値
     */
    public static final class LargeCategoryCode {
    	/** 主要精選 */
    	public static final int SEEING = 1; //$NON-NLS-1$
    	
    	/** 體驗豊山 */
    	public static final int PLAY = 2; //$NON-NLS-1$
    	
    	/** 果味品嚐 */
    	public static final int GOURMET = 3; //$NON-NLS-1$
    	
    	/** 特色伴手禮 */
    	public static final int SHOPPING = 4; //$NON-NLS-1$
    	
    	/** 住宿 */
    	public static final int HOTEL = 5; //$NON-NLS-1$
    	
    	/** 溫泉 */
    	public static final int HOT_SPRING = 6; //$NON-NLS-1$
    	
    	/** 活動 */
    	public static final int EVENT = 7; //$NON-NLS-1$
	}
    
    /**
     * 検索方法の定数値
     */
    public static final class SearchType {
        /** ページ検索 */
        public static final int PAGE = 1; //$NON-NLS-1$

        
        /** ジャンル検索 */
        public static final int GENRE = 2; //$NON-NLS-1$
        
        /** キーワード検索 */
        public static final int KEYWORD = 3; //$NON-NLS-1$
        
        /** クーポン */
        public static final int COUPON = 4; //$NON-NLS-1$
    }

    /**
     * Bundleキーの定数値
     */
    public static final class IntentKey {
        /** 詳細かどうか */
        public static final String IS_DETAIL = "isDetail"; //$NON-NLS-1$

        /** 大ジャンルコード */
        public static final String SEARCH_LARGE_CATEGORY_CODE = "LargeCategoryCode"; //$NON-NLS-1$

        /** 中ジャンルコード */
        public static final String SEARCH_MIDDLE_CATEGORY_CODE = "MiddleCategoryCode"; //$NON-NLS-1$

        /** 緯度 */
        public static final String LATITUDE = "Latitude"; //$NON-NLS-1$

        /** 経度 */
        public static final String LONGITUDE = "Longitude"; //$NON-NLS-1$

        /** スポット検索かどうか */
        public static final String IS_SEARCH_SPOT = "isSearchSpot"; //$NON-NLS-1$

        /** PublishId */
        public static final String PUBLISH_ID = "PublishId"; //$NON-NLS-1$

        /** ジャンル名 */
        public static final String JUNRE_NAME = "junreName"; //$NON-NLS-1$

        /** スポット名 */
        public static final String TITLE = "title"; //$NON-NLS-1$

        /** ページのタイプ */
        public static final String SEARCH_PAGE_TYPE = "PageType"; //$NON-NLS-1$

        /** キーワード */
        public static final String KEYWORD = "Keyword"; //$NON-NLS-1$

        /** URL */
        public static final String URL = "url"; //$NON-NLS-1$

        /** スポットの画像のファイル名 */
        public static final String FAVORITE_PHOTO_NAME = "favoritePhotoName"; //$NON-NLS-1$

        /** スポット名 */
        public static final String FAVORITE_SPOT_NAME = "favoriteSpotName"; //$NON-NLS-1$

        /** 検索タイプ */
        public static final String SEARCH_TYPE = "SearchType"; //$NON-NLS-1$

        /** ページ番号 */
        public static final String SEARCH_PAGE_NUM = "PageNum"; //$NON-NLS-1$

        /** 表紙ファイル名 */
        public static final String FRONT_COVER_IMAGE_NAME = "frontCoverImageName"; //$NON-NLS-1$

        /** 初期表示位置番号 */
        public static final String TRAVEL_INFORMATION_POSITION = "travelInformationPosition"; //$NON-NLS-1$
        
        /** スポットID */
        public static final String SPOT_ID = "spot_id";
        
        /** マップから選択されたかどうか */
    	public static final String IS_FROM_MAP = "isFromMap"; //$NON-NLS-1$
    	
    	/** クーポンのSEQID */
    	public static final String SEQ_ID = "seq_id"; //$NON-NLS-1$
    }

    /**
     * スポット詳細の定数値
     */
    public static final class SpotDetail {
        /** 電話発信 */
    	public static final int SEND_TEL = 1; //$NON-NLS-1$
    	
    	/** 案内先へ電話発信 */
    	public static final int SEND_INFO_TEL = 2;
    	
        /** スポット詳細のルートURL（冒頭） */
        public static final String ROUTE_URL_HEADER = "http://as.chizumaru.com/mlink/s/sphdmap?acc=mlink0&bid="; //$NON-NLS-1$

        /** スポット詳細のルートURL（末尾） */
        public static final String ROUTE_URL_FOOTER = "&mapswh=0"; //$NON-NLS-1$

        /** データの挿入 */
        public static final int DATA_INSERT = 1; //$NON-NLS-1$

        /** データの削除 */
        public static final int DATA_DEL = 2; //$NON-NLS-1$
    }

    /**
     * 言語種別の定数値
     */
    public static final class Locale {
    	/** 日本 */
    	public static final int JAPANESE = 0;
    	
    	/** 英語 */
        public static final int ENGLISH = 1;
        
        /** 中国 */
        public static final int TAIWAN = 2;
    }

    /**
     * ロケールのスピナーの定数値
     */
    public static final class LocaleSpinnerIndex {
        /** 英語 */
        public static final int ENGLISH = 0;

        /** 中国 */
        public static final int TAIWAN = 1;
    }

    /**
     * 地図の定数値
     */
    public static final class Map {
    	/** タッチモード：なし */
    	public static final int MODE_NONE = 0; //$NON-NLS-1$
    	
    	/** タッチモード：タップ待ち */
    	public static final int MODE_SINGLE_TAP = 1; //$NON-NLS-1$
    	
    	/** タッチモード：ダブルタップ待ち */
    	public static final int MODE_DOUBLE_TAP = 2; //$NON-NLS-1$
    	
    	/** タッチモード：シングルロングタップ待ち */
    	public static final int MODE_SINGLE_LONG_TAP = 3; //$NON-NLS-1$
    	
    	/** タッチモード：ダブルロングタップ待ち */
    	public static final int MODE_DOUBLE_LONG_TAP = 4; //$NON-NLS-1$
    	
    	/** タッチモード：ドラッグ */
    	public static final int MODE_DRAG = 5; //$NON-NLS-1$
    	
    	/** タッチモード：ズーム */
    	public static final int MODE_ZOOM = 6; //$NON-NLS-1$
    	
        /** 描画時間間隔 */
        public static final long REDRAW_INTERVAL = 20; //$NON-NLS-1$
        
        /** ロングタッチの判定に使う待ち時間 */
        public static final int LONG_PRESS_TIME = 1000; //$NON-NLS-1$
        
        /** ロングタッチ判定を行う際に同一地点とみなす座標の範囲 */
        public static final int LONG_PRESS_AREA = 30; //$NON-NLS-1$
    	
    	/** 最低縮尺 */
    	public static final float BASE_MIN_SCALE = 0.7f;
    	
    	/** デフォルト位置 */
    	public static final PointD DEFAULT_POINT_LL = new PointD(35.681701, 139.764673);
    	
    	
    	/** 最高縮尺 */
    	public static final float BASE_MAX_SCALE = 3.0f;
    	
        /** 減速率 */
        public static final float SPEED_DECREASE_RATIO = 0.95f; //$NON-NLS-1$
    }
    
    /**
     * 検索ログ状態の定数値
     */
    public static final class SearchSet {
        /** 無効 */
        public static final int DISABLED = 0; //$NON-NLS-1$

        /** 有効 */
        public static final int ENABLED = 1; //$NON-NLS-1$

        /** 検索用ページ */
        public static final String SEARCH_TYPE_PAGE = "page"; //$NON-NLS-1$

        /** 検索用ジャンル */
        public static final String SEARCH_TYPE_GENRE = "junre"; //$NON-NLS-1$

        /** 検索用自由入力 */
        public static final String SEARCH_TYPE_TEXT = "text"; //$NON-NLS-1$
    }
    
    /**
     * 検索履歴状態の定数値
     */
    public static final class History {        
        /**
         * Most points kept in the navigation trail; the oldest is dropped beyond it.
         */
        public static final int LIMIT = 500;
        
        /**
         * Distances a new trail point must be from the last one: DISTANCE_10 for the first points,
         * DISTANCE_20 after them.
         */
        public static final int DISTANCE_10 = 10;
        
        /**
         * DISTANCE_20 is twice DISTANCE_10. Both, like LIMIT, are int compile-time constants, so a
         * floating-point distance compared against them widens the int: 19.9 is below DISTANCE_20,
         * while 20.0 is not.
         */
        public static final int DISTANCE_20 = 20;
    }

    /**
     * プリファレンスのキーの定数値
     */
    public static final class PreferencesKey {
        /** 言語 */
        public static final String LANGUAGE = "language";
    }
    
    /**
     * リクエストコードの定数値
     */
    public static final class RequestCode {
        /** スポット */
        public static final int SPOT = 1001; 
        
        /** ブックマーク */
        public static final int BOOKMARK = 1002; 
        
        /** クーポン */
        public static final int COUPON = 1003; 
    }
    
    /**
     * メニュー設定の定数値
     */
    public static final class MenuSet {
        /** 無効 */
        public static final int DISABLE = 0; //$NON-NLS-1$
        
        /** 有効 */
        public static final int ENABLED = 1; //$NON-NLS-1$
        
        /** メニュータイプ：ツアー */
        public static final String MENU_TYPE_TOUR = "tour";
        
        /** メニュータイプ：ホテル */
        public static final String MENU_TYPE_HOTEL = "hotel";
        
        /** メニュータイプ：クーポン */
        public static final String MENU_TYPE_COUPON = "coupon";        
    }
    
    /**
     * クーポンの定数値
     */
    public static final class Coupon {
    	/** NO_IMAGE */
    	public static final String NO_IMAGE = "noimage.png";
    	
    	/** ロゴ */
    	public static final String LOGO = "logo.png";
    }
    
    /**
     * 検索結果種別の定数値
     */
    public static final class SearchResultType {
        /** ブックマーク */
    	public static final int BOOKMARK = 0; //$NON-NLS-1$

        /** アラウンド */
    	public static final int AROUND = 1; //$NON-NLS-1$
        
        /** 詳細 */
    	public static final int DETAIL = 2; //$NON-NLS-1$
        
        /** NONE */
        public static final int NONE = -1; //$NON-NLS-1$
    }
    
    /**
     * 地図のステータスの定数値
     */
    public static final class MapStatus {
        /** 期限切れ */
        public static final int TERM_IS_OVER = 1; 
        
        /** 未ダウンロード */
        public static final int NOT_DOWNLOADED = 2; 
        
        /** 更新あり */
        public static final int HAS_UPDATE = 3; 
        
        /** ダウンロード済み */
        public static final int DOWNLOADED = 4; 
    }
    
    /**
     * Naviconの定数値
     */
    public static final class NaviCon {
    	/** URL */
    	public static final String URL = "navicon://navicon.denso.co.jp/setPOI?ver=1.4&ll=%1$s,%2$s&appName=NAVICON_APP_NAME_PLACEHOLDER&title=%3$s";
    	
    	/** パッケージ名 */
    	public static final String PACKAGE_NAME = "jp.co.denso.navicon.view";
    }
    
    /**
     * お気に入りのアイコンIDの定数値
     */
    public static final class Favorite {
    	/** スポットアイコン */
    	public static final String SPOT_ICON_1 = "spot_icon_1";
    	/**
    	 * SPOT_ICON_2 to SPOT_ICON_9 continue the numbered series begun by SPOT_ICON_1. Every id
    	 * in this group is its field name in lower case, so SPOT_ICON_7 holds spot_icon_7, and
    	 * upper-casing a stored id gives the name of its field.
    	 */
    	public static final String SPOT_ICON_2 = "spot_icon_2";
    	public static final String SPOT_ICON_3 = "spot_icon_3";
    	public static final String SPOT_ICON_4 = "spot_icon_4";
    	public static final String SPOT_ICON_5 = "spot_icon_5";
    	public static final String SPOT_ICON_6 = "spot_icon_6";
    	public static final String SPOT_ICON_7 = "spot_icon_7";
    	public static final String SPOT_ICON_8 = "spot_icon_8";
    	/**
    	 * SPOT_ICON_9 closes the numbered run: there is no SPOT_ICON_0 and no SPOT_ICON_10, so an
    	 * id built from a number matches a constant here only for 1 to 9.
    	 */
    	public static final String SPOT_ICON_9 = "spot_icon_9";
    	
    	/**
    	 * Symbol ids follow the numbered ones. All twenty strings in Favorite are distinct, so
    	 * each one can serve as a unique key for the chosen icon.
    	 */
    	public static final String SPOT_ICON_HEART = "spot_icon_heart";
    	public static final String SPOT_ICON_STAR = "spot_icon_star";
    	public static final String SPOT_ICON_CHECK = "spot_icon_check";
    	
    	/**
    	 * These ids are named after kinds of place. SPOT_ICON_HOTEL and SPOT_ICON_GOURMET share
    	 * names with LargeCategoryCode.HOTEL and GOURMET only by name: these are strings and those
    	 * are int codes, so one cannot stand where the other is expected.
    	 */
    	public static final String SPOT_ICON_ATM = "spot_icon_atm";
    	public static final String SPOT_ICON_TAXI = "spot_icon_taxi";
    	public static final String SPOT_ICON_PHOTO = "spot_icon_photo";
    	public static final String SPOT_ICON_WC = "spot_icon_wc";
    	public static final String SPOT_ICON_HOTEL = "spot_icon_hotel";
    	public static final String SPOT_ICON_GOURMET = "spot_icon_gourmet";
    	/**
    	 * SPOT_ICON_CAMERA and SPOT_ICON_PHOTO are separate ids with different strings, so code
    	 * that treats the two alike has to match both.
    	 */
    	public static final String SPOT_ICON_CAMERA = "spot_icon_camera";
    	/**
    	 * SPOT_ICON_SHOP ends the group. Only equal compile-time literals are sure to be the same
    	 * String instance, so an id read back from storage or a bundle must be compared with
    	 * equals, not ==.
    	 */
    	public static final String SPOT_ICON_SHOP = "spot_icon_shop";
    }
    
    /**
     * SmartTripの定数値
     */
    public static final class SmartTrip {
    	/** URL 英語 */
    	public static final String URL_ENGLISH = "http://smarttrip.jp/en/";
    	
    	/** URL 中国語 */
    	public static final String URL_CHINESE = "http://smarttrip.jp/zh-TW/";
    	
    	/** パッケージ名 */
    	public static final String PACKAGE_NAME = "jp.smarttrip.android.smarttrip";
    	
    	/** クラス名 */
    	public static final String CLASS_NAME = "jp.smarttrip.android.smarttrip.SplashActivity";
    }
    
    /**
     * 旅遊情報の定数値
     */
    public static final class TravelInformation {
    	/** INDEX 英語 */
    	public static final String INDEX_ENGLISH = "index_eng.html";
    	
    	/** INDEX 中国語 */
    	public static final String INDEX_CHINESE = "index_han.html";
    }
    
    /**
     * 課金システムの定数値
     */
    public static final class InAppBilling {
    	/** バージョン */
    	public static final int VERSION = 3;
    	
    	/** タイプ */
    	public static final String TYPE_INAPP = "inapp";
    	
    	/** 結果：成功 */
        public static final int RESULT_OK = 0;
        
        /** ユーザーキャンセル */
        public static final int RESULT_USER_CANCELED = 1;
        
        /** 購入不可（利用不可／NG／中止) */
        public static final int RESULT_BILLING_UNAVAILABLE = 3;
        
        /** 商品が無い */
        public static final int RESULT_ITEM_UNAVAILABLE = 4;
        
        /** 開発者エラー */
        public static final int RESULT_DEVELOPER_ERROR = 5;
        
        /** エラー */
        public static final int RESULT_ERROR = 6;
        
        /** 商品所有済み */
        public static final int RESULT_ITEM_ALREADY_OWNED = 7;
        
        /** 商品未所有 */
        public static final int RESULT_ITEM_NOT_OWNED = 8;
    }
}
