/*
 * Static helpers used across the app. They choose between two location fixes, format distances,
 * convert units, check the platform, and turn an end-date string into an expiry timestamp. Others
 * build file paths under a working directory and map favourite-icon names to drawables through two
 * parallel tables. No method keeps state beyond these constant tables.
 */
package jp.dordetia.android.visittoyama.util;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Build;
import android.text.TextUtils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import jp.dordetia.android.visittoyama.R;

/**
 * 共通ユーティリティ.
 */
public final class Util {

    /** 位置情報の新旧を判定する時間(ミリ秒) */
    private static final long LOCATION_TIME_LIMIT = 2 * 60 * 1000L;

    /** お気に入りアイコン名 */
    private static final String[] FAVORITE_ICON_NAMES = {
        Constants.Favorite.SPOT_ICON_1, Constants.Favorite.SPOT_ICON_2, Constants.Favorite.SPOT_ICON_3,
        Constants.Favorite.SPOT_ICON_4, Constants.Favorite.SPOT_ICON_5, Constants.Favorite.SPOT_ICON_6,
        Constants.Favorite.SPOT_ICON_7, Constants.Favorite.SPOT_ICON_8, Constants.Favorite.SPOT_ICON_9,
        Constants.Favorite.SPOT_ICON_HEART, Constants.Favorite.SPOT_ICON_STAR, Constants.Favorite.SPOT_ICON_CHECK,
        Constants.Favorite.SPOT_ICON_ATM, Constants.Favorite.SPOT_ICON_TAXI, Constants.Favorite.SPOT_ICON_PHOTO,
        Constants.Favorite.SPOT_ICON_WC, Constants.Favorite.SPOT_ICON_HOTEL, Constants.Favorite.SPOT_ICON_GOURMET,
        Constants.Favorite.SPOT_ICON_CAMERA, Constants.Favorite.SPOT_ICON_SHOP,
    };

    /** お気に入りアイコン画像 {通常, 小} (FAVORITE_ICON_NAMESと同じ順) */
    private static final int[][] FAVORITE_ICON_IDS = {
        {R.drawable.favorite_icon_1, R.drawable.favorite_icon_1_s},
        {R.drawable.favorite_icon_2, R.drawable.favorite_icon_2_s},
        {R.drawable.favorite_icon_3, R.drawable.favorite_icon_3_s},
        {R.drawable.favorite_icon_4, R.drawable.favorite_icon_4_s},
        {R.drawable.favorite_icon_5, R.drawable.favorite_icon_5_s},
        {R.drawable.favorite_icon_6, R.drawable.favorite_icon_6_s},
        {R.drawable.favorite_icon_7, R.drawable.favorite_icon_7_s},
        {R.drawable.favorite_icon_8, R.drawable.favorite_icon_8_s},
        {R.drawable.favorite_icon_9, R.drawable.favorite_icon_9_s},
        {R.drawable.favorite_icon_heart, R.drawable.favorite_icon_heart_s},
        {R.drawable.favorite_icon_star, R.drawable.favorite_icon_star_s},
        {R.drawable.favorite_icon_check, R.drawable.favorite_icon_check_s},
        {R.drawable.favorite_icon_atm, R.drawable.favorite_icon_atm_s},
        {R.drawable.favorite_icon_taxi, R.drawable.favorite_icon_taxi_s},
        {R.drawable.favorite_icon_photo, R.drawable.favorite_icon_photo_s},
        {R.drawable.favorite_icon_wc, R.drawable.favorite_icon_wc_s},
        {R.drawable.favorite_icon_hotel, R.drawable.favorite_icon_hotel_s},
        {R.drawable.favorite_icon_gourmet, R.drawable.favorite_icon_gourmet_s},
        {R.drawable.favorite_icon_camera, R.drawable.favorite_icon_camera_s},
        {R.drawable.favorite_icon_shop, R.drawable.favorite_icon_shop_s},
    };

    /**
     * The private constructor, together with the final class, stops anyone creating or subclassing
     * an instance; everything is reached statically.
     */
    private Util() {
    }

    /**
     * GPSとネットワークの位置情報のうち良い方を取得する.
     * 2分以上新しいものを優先し、それ以外は精度の高いものを優先する.
     *
     * @return 位置情報、両方nullの場合はnull
     */
    public static Location getBetterLocation(Location gps, Location network) {
        if (gps == null) {
            return network;
        }
        if (network == null) {
            return gps;
        }
        // A positive delta means the gps fix is newer. For example, gps time 300000 and network
        // time 150000 give 150000, which exceeds the 120000 limit, so gps wins whatever its
        // accuracy.
        long delta = gps.getTime() - network.getTime();
        if (delta > LOCATION_TIME_LIMIT) {
            return gps;
        } else if (delta < -LOCATION_TIME_LIMIT) {
            return network;
        }
        // Within the two-minute window, a fix without accuracy loses. If neither fix has accuracy,
        // gps is returned because network is checked first.
        if (!network.hasAccuracy()) {
            return gps;
        }
        if (!gps.hasAccuracy()) {
            return network;
        }
        // A smaller accuracy radius is better, and a tie goes to gps.
        return (gps.getAccuracy() <= network.getAccuracy()) ? gps : network;
    }

    /**
     * 距離の表示文字列を取得する.
     *
     * @param meters 距離(m)、負の値は位置不明
     * @return "850m"、"1.2km"、位置不明の場合は空文字
     */
    public static String distanceToString(int meters) {
        if (meters < 0) {
            return "";
        }
        // 999 gives "999m" and 1234 gives "1.2km". Locale.US keeps the decimal separator a period
        // whatever the device language is.
        if (meters < 1000) {
            return meters + "m";
        }
        return String.format(Locale.US, "%.1fkm", meters / 1000.0);
    }

    /**
     * 2地点間の距離の表示文字列を取得する.
     *
     * @param p1 地点1 (x = 経度, y = 緯度)
     * @param p2 地点2 (x = 経度, y = 緯度)
     */
    public static String getDistanceString(PointF p1, PointF p2) {
        // These PointF values hold longitude in x and latitude in y, the reverse of PointD. The
        // arguments are therefore swapped for Coords, and the metre result is truncated to an int.
        return distanceToString((int) new Coords().calcDistance(p1.y, p1.x, p2.y, p2.x));
    }

    /**
     * dpをpxに変換する.
     */
    public static int convertDpToPx(Context context, int dp) {
        // For example, 48dp at density 1.5 gives 72px; Math.round picks the nearest whole pixel.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * HoneyComb以上か判定する.
     */
    public static boolean isOverHoneyComb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * ネットワークに接続可能か判定する.
     */
    public static boolean isConnectivityEnabled(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager counts as not connected; otherwise the active network info
        // decides.
        return manager != null && new Network().CheckNetWork(manager.getActiveNetworkInfo());
    }

    /**
     * 公開終了日をその日の終わりのUnix時間(ミリ秒)に変換する.
     *
     * @param edate 公開終了日 (先頭10文字が yyyy-MM-dd)
     * @return その日の23:59:59.999、読めない場合は0(期限切れ扱い)
     */
    public static long convertStringToLimitUnixTime(String edate) {
        // Input shorter than the ten characters of yyyy-MM-dd cannot be parsed and returns 0.
        if (edate == null || edate.length() < 10) {
            return 0L;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        ParsePosition position = new ParsePosition(0);
        // Only the first ten characters are parsed, so any trailing time part is ignored.
        // Non-lenient parsing rejects impossible values such as month 13, and requiring the parse
        // position to reach 10 rejects input where parsing stopped early.
        Date date = format.parse(edate.substring(0, 10), position);
        if (date == null || position.getIndex() != 10) {
            return 0L;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding one day and subtracting one millisecond gives the last millisecond of the end
        // date in the device's default time zone, so the end date itself still counts as valid.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis() - 1;
    }

    /**
     * 画像名(パス)の拡張子をjpg(jpeg)からpngに変換する.
     *
     * @return 変換後の名前、jpg以外はそのまま
     */
    public static String convertImageNameFromJpegToPng(String source) {
        if (TextUtils.isEmpty(source)) {
            return source;
        }
        // The extension is matched case-insensitively, but the rest of the name keeps its original
        // case. For example, "IMG.JPG" becomes "IMG.png" and "a.jpeg" becomes "a.png".
        String lower = source.toLowerCase(Locale.US);
        if (lower.endsWith(".jpg")) {
            return source.substring(0, source.length() - 4) + ".png";
        } else if (lower.endsWith(".jpeg")) {
            return source.substring(0, source.length() - 5) + ".png";
        }
        return source;
    }

    /**
     * スポット一覧用画像のパスを取得する.
     *
     * @return 画像パス、画像名が空の場合はnull
     */
    public static String getSpotImagePath(String workingDirectory, String fileName) {
        // A null or empty file name means the spot has no list image, and callers receive null
        // instead of a directory path.
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        return workingDirectory + "/spot/list/" + fileName;
    }

    /**
     * 地図タイル画像のパスを取得する.
     *
     * @param mapIndex マップインデックス
     * @param x 列(0始まり)
     * @param y 行(0始まり)
     */
    public static String getMapImagePath(String workingDirectory, String mapIndex, int x, int y) {
        // For example, mapIndex "3", x 2 and y 5 give the directory followed by "/map/3_2_5.png".
        return workingDirectory + "/map/" + mapIndex + "_" + x + "_" + y + ".png";
    }

    /**
     * お気に入りアイコン名から画像リソースIDを取得する.
     *
     * @param iconName アイコン名 (spot_icon_*)
     * @param isSmall 小さい画像の場合true
     * @return 画像リソースID、不明な名前はspot_icon_1の画像
     */
    public static int getFavoriteImageResourceId(String iconName, boolean isSmall) {
        // The index starts at 0, so an unknown name falls back to the first icon.
        int index = 0;
        for (int i = 0; i < FAVORITE_ICON_NAMES.length; i++) {
            if (FAVORITE_ICON_NAMES[i].equals(iconName)) {
                index = i;
                break;
            }
        }
        // Index i selects the same row in FAVORITE_ICON_IDS, so both tables must keep the same
        // length and order. Column 1 of each row is the small image.
        return FAVORITE_ICON_IDS[index][isSmall ? 1 : 0];
    }
}
