/*
 * Reads spot, map, genre, travel-information and screen-setting data from one SQLite file, whose
 * path is the only state the object keeps. Every public query follows the same pattern: open the
 * file read-only, run a raw query, copy each row into a value object, then close the cursor and
 * the database in a finally block. The spot queries share one SELECT shape, send each row through
 * transferCursorToVo, and then store an int distance from a given coordinate using Coords. Several
 * spot lists are sorted with a distance comparator, and getSpotList keeps only the first 50
 * entries. Errors are printed, and the method then returns a partly filled list, a default value
 * or null, depending on the method.
 */
package jp.dordetia.android.visittoyama.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import jp.dordetia.android.visittoyama.util.Constants;
import jp.dordetia.android.visittoyama.util.Coords;
import jp.dordetia.android.visittoyama.util.FileUtil;
import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.util.comparator.SearchResultDistanceComparator;
import jp.dordetia.android.visittoyama.util.comparator.SpotDistanceComparator;
import jp.dordetia.android.visittoyama.vo.GenreMasterVo;
import jp.dordetia.android.visittoyama.vo.MapListVo;
import jp.dordetia.android.visittoyama.vo.MapPointVo;
import jp.dordetia.android.visittoyama.vo.MenuSetVo;
import jp.dordetia.android.visittoyama.vo.SearchResultVo;
import jp.dordetia.android.visittoyama.vo.SearchSetVo;
import jp.dordetia.android.visittoyama.vo.SpotVo;
import jp.dordetia.android.visittoyama.vo.TravelInformationVo;

/**
 * SpotDB(SQLiteデータベース)にアクセスするクラス
 */
public class SpotDb {

    /** クーポン期間の日付書式 */
    private static final String COUPON_DATE_PATTERN = "yyyy-MM-dd";

    /** SQLiteファイルのパス */
    private String mSqliteFilePath;

    /**
     * SQLiteデータベースアクセスクラス
     * @param context アプリコンテキスト
     * @param dbPath SQLiteファイルパス
     */
    public SpotDb(Context context, String dbPath) {
        // Only the path is stored here; no file is opened until a query runs, so a bad path only
        // shows up as a failure inside the first query's openDatabase call.
        this.mSqliteFilePath = dbPath;
    }

    /**
     * マップリスト全データを取得するSQLを発行します。
     * @return DBクエリ結果リスト
     */
    public List<MapListVo> getMapList() {

        // Collects every row of tbl_map_list in ascending sort order, one MapListVo per row. An
        // empty table gives an empty list; a SQLException leaves whatever rows were copied before
        // the failure.
        List<MapListVo> mapList = new LinkedList<MapListVo>();

        SQLiteDatabase mapListDb = null;
        Cursor mapListDbCursor = null;

        try {
            StringBuilder mapListSelectQuery = new StringBuilder();
            mapListSelectQuery.append("SELECT * FROM tbl_map_list ORDER BY sort ASC");

            // Each call opens its own connection and releases it in the finally block below, so no
            // connection is shared between calls or kept open between them.
            mapListDb = openDatabase();
            mapListDbCursor = mapListDb.rawQuery(mapListSelectQuery.toString(), null);
            // On an empty result moveToFirst leaves the cursor after the last row, so isAfterLast
            // is already true and the loop body never runs; the same pattern is used by every loop
            // in this class.
            mapListDbCursor.moveToFirst();

            while (! mapListDbCursor.isAfterLast()) {
                MapListVo mapListVo = new MapListVo();

                mapListVo.setNo(mapListDbCursor.getInt(mapListDbCursor.getColumnIndex("no")));
                mapListVo.setName(mapListDbCursor.getString(mapListDbCursor.getColumnIndex("name")));
                mapListVo.setSort(mapListDbCursor.getInt(mapListDbCursor.getColumnIndex("sort")));
                mapListVo.setScale(mapListDbCursor.getInt(mapListDbCursor.getColumnIndex("scale")));
                mapListVo.setMapIndex(mapListDbCursor.getString(mapListDbCursor.getColumnIndex("mapIdx")));
                mapListVo.setHeight(mapListDbCursor.getInt(mapListDbCursor.getColumnIndex("h")));
                mapListVo.setWidth(mapListDbCursor.getInt(mapListDbCursor.getColumnIndex("w")));
                // The four p1 to p4 latitude/longitude pairs and the pC pair are copied unchanged;
                // this class does no geometry on them except in getBasePointForJapanMap, which
                // reads only pCLat and pCLon.
                mapListVo.setPoint1Lat(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p1Lat")));
                mapListVo.setPoint1Lon(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p1Lon")));
                mapListVo.setPoint2Lat(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p2Lat")));
                mapListVo.setPoint2Lon(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p2Lon")));
                mapListVo.setPoint3Lat(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p3Lat")));
                mapListVo.setPoint3Lon(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p3Lon")));
                mapListVo.setPoint4Lat(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p4Lat")));
                mapListVo.setPoint4Lon(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("p4Lon")));
                mapListVo.setBasePointLat(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("pCLat")));
                mapListVo.setBasePointLon(mapListDbCursor.getDouble(mapListDbCursor.getColumnIndex("pCLon")));

                mapList.add(mapListVo);

                mapListDbCursor.moveToNext();
            }
        } catch (SQLException e) {
            // The exception is only printed and not rethrown, so callers cannot tell a failed read
            // from a short table.
            e.printStackTrace();
        } finally {
            // The cursor is closed before its database. The isOpen check skips the close when
            // openDatabase threw and left the variable null, or when the connection is already
            // closed.
            if (mapListDbCursor != null) {
                mapListDbCursor.close();
                mapListDbCursor = null;
            }
            if (mapListDb != null && mapListDb.isOpen()) {
                mapListDb.close();
                mapListDb = null;
            }
        }
        return mapList;
    }

    /**
     * 指定したspotIdに対応するスポットデータを取得します。
     * @param spotId スポットデータを取得する際に使用するスポットID
     * @return スポットデータ
     */
    public SpotVo getSpotData(int spotId) {
        // Passes 0 for both coordinates, so the stored distance is whatever Coords.calcDistance
        // returns between the point 0,0 and the spot.
        return getSpotData(spotId, 0, 0);
    }

    /**
     * 指定したspotIdに対応するスポットデータを取得します。
     * @param spotId スポットID
     * @param latitude 緯度
     * @param longitude 経度
     * @return スポットデータ VO
     */
    public SpotVo getSpotData(int spotId, double latitude, double longitude) {

        SpotVo spotVo = null;

        SQLiteDatabase spotDetailDB = null;
        Cursor spotDetailCursor = null;

        try {
            StringBuilder sql = new StringBuilder();
            // This SELECT shape is repeated by five spot queries: every spot column, the joined
            // genre icon and name, and five scalar subqueries that turn each gPageTypeN id into
            // its mst_magazine name. A subquery with no matching mmId yields NULL for that
            // gTypeNameN.
            sql.append("SELECT spot.*, junre.icon, junre.jName, ");
            sql.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType1) gTypeName1, ");
            sql.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType2) gTypeName2, ");
            sql.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType3) gTypeName3, ");
            sql.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType4) gTypeName4, ");
            sql.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType5) gTypeName5 ");
            sql.append("FROM tbl_spot_list spot ");
            // LEFT JOIN keeps spots that have no mst_junre row with the same gCtg01; for those
            // rows icon and jName are NULL. If several mst_junre rows share one gCtg01, each spot
            // appears once per matching row.
            sql.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            sql.append("WHERE spot.mgdCode = ?");

            spotDetailDB = openDatabase();
            // The spot id is passed as a bound argument, so SQLite compares mgdCode with the
            // string form of the int, for example "1024".
            spotDetailCursor = spotDetailDB.rawQuery(sql.toString(), new String[]{String.valueOf(spotId)});
            // Returning inside the try still runs the finally block, so the cursor and database
            // are closed. Zero rows gives null, and so do two or more rows, for example when the
            // genre join matches several mst_junre rows.
            if (spotDetailCursor.getCount() != 1) return null; //1件のみを想定

            Coords coords = new Coords();

            spotDetailCursor.moveToFirst();
            while (! spotDetailCursor.isAfterLast()) {
                spotVo = transferCursorToVo(spotDetailCursor);
                // calcDistance returns a double, and the cast truncates it toward zero, for
                // example 1234.9 becomes 1234.
                spotVo.setDistance((int) coords.calcDistance(latitude, longitude, spotVo.getLatitude(), spotVo.getLongitude()));
                spotDetailCursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (spotDetailCursor != null) {
                spotDetailCursor.close();
                spotDetailCursor = null;
            }
            if (spotDetailDB != null && spotDetailDB.isOpen()) {
                spotDetailDB.close();
                spotDetailDB = null;
            }
        }
        // Also null when a SQLException was thrown before the row was copied.
        return spotVo;
    }

    /**
     * 指定した座標から近い順に50箇所のスポットデータを取得します。
     * @param latitude latitude 緯度
     * @param longitude longitude 経度
     * @return スポットデータリスト
     */
    public List<SpotVo> getSpotList(double latitude, double longitude) {
        // Genre.ALL makes getSpotListWhereStrings return an empty string, so this overload applies
        // no category filter.
        return getSpotList(latitude, longitude, Constants.Genre.ALL);
    }

    /**
     * 指定した座標から近い順に指定動的カテゴリコードを持つスポットを50箇所取得します。
     * @param latitude 緯度
     * @param longitude longitude 経度
     * @param junreCode カテゴリコード
     * @return スポットデータリスト
     */
    public List<SpotVo> getSpotList(double latitude, double longitude, int junreCode) {

        List<SpotVo> spotVoList = new ArrayList<SpotVo>();
        SQLiteDatabase spotListDb = null;
        Cursor spotListDbCursor = null;

        try {
            StringBuilder spotListSelectQuery = new StringBuilder();
            spotListSelectQuery.append("SELECT spot.*, junre.icon, junre.jName, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType1) gTypeName1, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType2) gTypeName2, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType3) gTypeName3, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType4) gTypeName4, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType5) gTypeName5 ");
            spotListSelectQuery.append("FROM tbl_spot_list spot ");
            spotListSelectQuery.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            // The optional WHERE clause is appended after the join. Its leading space and the
            // trailing space of the join line keep the tokens apart.
            spotListSelectQuery.append(this.getSpotListWhereStrings(junreCode));

            spotListDb = openDatabase();
            spotListDbCursor = spotListDb.rawQuery(spotListSelectQuery.toString(), null);
            spotListDbCursor.moveToFirst();

            Coords coords = new Coords();

            while (! spotListDbCursor.isAfterLast()) {
                SpotVo spotVo = this.transferCursorToVo(spotListDbCursor);
                // A distance is computed only when both coordinates are non-zero. For example,
                // latitude 36.7 with longitude 0 fails the test and the spot gets distance -1.
                if (latitude != 0 && longitude != 0) {
                    spotVo.setDistance((int) coords.calcDistance(
                            latitude, longitude, spotVo.getLatitude(), spotVo.getLongitude()));
                }
                else {
                    spotVo.setDistance(-1);
                }

                spotVoList.add(spotVo);
                spotListDbCursor.moveToNext();
            }

            // All rows are fetched and converted first, then sorted in memory with
            // SpotDistanceComparator; the database does no ordering or limiting here.
            Collections.sort(spotVoList, new SpotDistanceComparator());

            // 50件の取得数
            for (int i = spotVoList.size(); i > 50; i--) {
                spotVoList.remove(i-1);
            }

        } catch (SQLException e) {
            // The list is returned after a failure as well. It then holds the rows copied before
            // the exception and may be unsorted and longer than 50.
            e.printStackTrace();
        } finally {
            if (spotListDbCursor != null) {
                spotListDbCursor.close();
                spotListDbCursor = null;
            }
            if (spotListDb != null && spotListDb.isOpen()) {
                spotListDb.close();
                spotListDb = null;
            }
        }
        return spotVoList;
    }

    /**
     * 指定した座標から近い順に50箇所のスポットを検索結果リストとして取得します。
     * @param latitude 基準点緯度
     * @param longitude 基準点経度
     * @param workingDirectory 実行ディレクトリ
     * @return スポットリスト
     */
    public List<SearchResultVo> getSpotListWithCoupon(
            double latitude, double longitude, String workingDirectory) {

        // Uses the two-argument getSpotList, so all categories are included and a zero latitude or
        // longitude gives every entry distance -1.
        List<SpotVo> spotList = this.getSpotList(latitude, longitude);

        List<SearchResultVo> couponSpotList = new ArrayList<SearchResultVo>();
        for (SpotVo spotVo : spotList) {
            SearchResultVo searchResultVo = new SearchResultVo();

            // Each SpotVo is reduced to the fields a result row needs; only the first photo name
            // is carried over.
            searchResultVo.setSpotId(spotVo.getSpotId());
            searchResultVo.setName(spotVo.getName());
            searchResultVo.setPhotoName(spotVo.getPhotoName1());
            searchResultVo.setDistance(spotVo.getDistance());
            searchResultVo.setLatitude(spotVo.getLatitude());
            searchResultVo.setLongitude(spotVo.getLongitude());
            // Every entry is tagged with the spot bookmark category constant, whatever the spot's
            // genre.
            searchResultVo.setBookmarkCategoryCode(Constants.Database.BOOKMARK_CATEGORY_SPOT);
            searchResultVo.setLargeCategoryCode(spotVo.getCategoryLarge());
            searchResultVo.setGenreCode(spotVo.getGenre());
            // The spot's genre icon name is first converted by convertImageNameFromPngTo2xPng,
            // then combined with the working directory into a path. When the LEFT JOIN found no
            // genre row, the icon name passed in is null.
            searchResultVo.setIconName(FileUtil.getJunreIconImagePath(
                    workingDirectory,
                    FileUtil.convertImageNameFromPngTo2xPng(spotVo.getDynamicCategoryIconName()))
            );

            couponSpotList.add(searchResultVo);
        }

        // Sorted again with the comparator for SearchResultVo, then cut to 50 with the same loop
        // shape used in getSpotList.
        Collections.sort(couponSpotList, new SearchResultDistanceComparator());

        // 50件の取得数
        for (int i = couponSpotList.size(); i > 50; i--) {
            couponSpotList.remove(i-1);
        }
        return couponSpotList;
    }

    /**
     * Builds the optional filter for getSpotList. Genre.ALL maps to an empty string, so every spot
     * is returned; any other value filters on the large-category column gCtg01, although the
     * parameter is named junreCode.
     */
    private String getSpotListWhereStrings(int junreCode) {
        String whereStrings;
        switch (junreCode) {
            case Constants.Genre.ALL:
                whereStrings = "";
                break;
            default:
                // The code is written into the SQL text instead of being bound. For example, 5
                // gives " WHERE spot.gCtg01 = 5".
                whereStrings = " WHERE spot.gCtg01 = " + String.valueOf(junreCode);
                break;
        }
        return whereStrings;
    }

    /**
     * 指定したキーワードに該当するスポットデータを近い順に取得します。
     * @param latitude 緯度
     * @param longitude 経度
     * @param keyword キーワード（スポット名、カナ）
     * @return スポットデータリスト
     */
    public List<SpotVo> getSpotListFromKeyword(double latitude, double longitude, String keyword) {

        // Unlike getSpotList, this keyword search returns every match, with no 50-entry cut, and
        // always computes a distance, even from 0,0.
        List<SpotVo> spotVoList = new ArrayList<SpotVo>();
        SQLiteDatabase spotListDb = null;
        Cursor spotListDbCursor = null;

        try {
            StringBuilder spotListSelectQuery = new StringBuilder();
            spotListSelectQuery.append("SELECT spot.*, junre.icon, junre.jName, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType1) gTypeName1, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType2) gTypeName2, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType3) gTypeName3, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType4) gTypeName4, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType5) gTypeName5 ");
            spotListSelectQuery.append("FROM tbl_spot_list spot ");
            spotListSelectQuery.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            // A row matches if either the name column or the reading column contains the keyword.
            spotListSelectQuery.append("WHERE gName LIKE ? ");
            spotListSelectQuery.append("OR gYomi LIKE ?");

            // Wrapping in % makes LIKE a substring match. For "tower" the pattern is "%tower%". An
            // empty keyword gives "%%", which matches every non-null value. A null keyword becomes
            // the text "%null%" through string concatenation. Any % or _ inside the keyword acts
            // as a wildcard.
            String likeKeyword = "%" + keyword + "%";

            spotListDb = openDatabase();
            spotListDbCursor = spotListDb.rawQuery(spotListSelectQuery.toString(),
                    new String[]{ likeKeyword, likeKeyword });
            spotListDbCursor.moveToFirst();

            Coords coords = new Coords();
            while (! spotListDbCursor.isAfterLast()) {
                SpotVo spotVo = this.transferCursorToVo(spotListDbCursor);
                spotVo.setDistance((int) coords.calcDistance(
                        latitude, longitude, spotVo.getLatitude(), spotVo.getLongitude()));
                spotVoList.add(spotVo);
                spotListDbCursor.moveToNext();
            }

            // Sorted by distance after all matches are loaded.
            Collections.sort(spotVoList, new SpotDistanceComparator());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (spotListDbCursor != null) {
                spotListDbCursor.close();
                spotListDbCursor = null;
            }
            if (spotListDb != null && spotListDb.isOpen()) {
                spotListDb.close();
                spotListDb = null;
            }
        }
        return spotVoList;
    }

    /**
     * Cursorに格納された検索結果をSpotVoに転写します。
     * @param cursor スポット詳細DB処理Cursor
     * @return スポット詳細VO
     */
    private SpotVo transferCursorToVo(Cursor cursor) {
        // Copies the row at the cursor's current position. The caller must have moved the cursor
        // onto a valid row. Columns are looked up by name, so any query that uses it must return
        // the full spot column set plus gTypeName1 to gTypeName5.
        SpotVo spotVo = new SpotVo();

        spotVo.setNo(cursor.getInt(cursor.getColumnIndex("no")));
        spotVo.setSpotId(cursor.getInt(cursor.getColumnIndex("mgdCode")));
        spotVo.setPageType1(cursor.getInt(cursor.getColumnIndex("gPageType1")));
        spotVo.setPageType2(cursor.getInt(cursor.getColumnIndex("gPageType2")));
        spotVo.setPageType3(cursor.getInt(cursor.getColumnIndex("gPageType3")));
        spotVo.setPageType4(cursor.getInt(cursor.getColumnIndex("gPageType4")));
        spotVo.setPageType5(cursor.getInt(cursor.getColumnIndex("gPageType5")));
        spotVo.setPageTypeName1(cursor.getString(cursor.getColumnIndex("gTypeName1")));
        spotVo.setPageTypeName2(cursor.getString(cursor.getColumnIndex("gTypeName2")));
        spotVo.setPageTypeName3(cursor.getString(cursor.getColumnIndex("gTypeName3")));
        spotVo.setPageTypeName4(cursor.getString(cursor.getColumnIndex("gTypeName4")));
        spotVo.setPageTypeName5(cursor.getString(cursor.getColumnIndex("gTypeName5")));
        spotVo.setPageNumber1(cursor.getInt(cursor.getColumnIndex("gPageNum1")));
        spotVo.setPageNumber2(cursor.getInt(cursor.getColumnIndex("gPageNum2")));
        spotVo.setPageNumber3(cursor.getInt(cursor.getColumnIndex("gPageNum3")));
        spotVo.setPageNumber4(cursor.getInt(cursor.getColumnIndex("gPageNum4")));
        spotVo.setPageNumber5(cursor.getInt(cursor.getColumnIndex("gPageNum5")));
        spotVo.setPref(cursor.getString(cursor.getColumnIndex("gPref")));
        spotVo.setPrefCode(cursor.getInt(cursor.getColumnIndex("gPrefCode")));
        spotVo.setCity(cursor.getString(cursor.getColumnIndex("gCity")));
        // gCtg01 is stored as the large category and is also the key the spot queries use to join
        // mst_junre.
        spotVo.setCategoryLarge(cursor.getInt(cursor.getColumnIndex("gCtg01")));
        spotVo.setCategoryMiddle(cursor.getInt(cursor.getColumnIndex("gCtg02")));
        spotVo.setGenre(cursor.getInt(cursor.getColumnIndex("gJunre")));
        spotVo.setName(cursor.getString(cursor.getColumnIndex("gName")));
        spotVo.setKana(cursor.getString(cursor.getColumnIndex("gYomi")));
        spotVo.setLocalName(cursor.getString(cursor.getColumnIndex("gLocalName")));
        spotVo.setTel(cursor.getString(cursor.getColumnIndex("gTel")));
        spotVo.setTelNote(cursor.getString(cursor.getColumnIndex("gTelP")));
        spotVo.setInformation(cursor.getString(cursor.getColumnIndex("gInfo")));
        spotVo.setInformationTel(cursor.getString(cursor.getColumnIndex("gInfoTel")));
        spotVo.setAddress(cursor.getString(cursor.getColumnIndex("gAddr")));
        spotVo.setAccess(cursor.getString(cursor.getColumnIndex("gAccess")));
        spotVo.setLength(cursor.getString(cursor.getColumnIndex("gLength")));
        spotVo.setTime(cursor.getString(cursor.getColumnIndex("gTime")));
        spotVo.setHoliday(cursor.getString(cursor.getColumnIndex("gHoliday")));
        spotVo.setHolidayNote(cursor.getString(cursor.getColumnIndex("gHolidayP")));
        spotVo.setPrice(cursor.getString(cursor.getColumnIndex("gCost")));
        spotVo.setPriceNote(cursor.getString(cursor.getColumnIndex("gCostP")));
        spotVo.setCredit(cursor.getString(cursor.getColumnIndex("gCredit")));
        spotVo.setParking(cursor.getString(cursor.getColumnIndex("gParking")));
        spotVo.setParkingNumber(cursor.getString(cursor.getColumnIndex("gParkingC")));
        spotVo.setParkingPrice(cursor.getString(cursor.getColumnIndex("gParkingPC")));
        spotVo.setText(cursor.getString(cursor.getColumnIndex("gText1")));
        // gDel is copied as a flag only; none of the queries here filter rows on it.
        spotVo.setDeleteFlg(cursor.getInt(cursor.getColumnIndex("gDel")));
        spotVo.setLatitude(cursor.getDouble(cursor.getColumnIndex("gLat")));
        spotVo.setLongitude(cursor.getDouble(cursor.getColumnIndex("gLon")));
        spotVo.setPhotoName1(cursor.getString(cursor.getColumnIndex("gPhoto1")));
        spotVo.setPhotoName2(cursor.getString(cursor.getColumnIndex("gPhoto2")));
        spotVo.setPhotoName3(cursor.getString(cursor.getColumnIndex("gPhoto3")));
        spotVo.setPhotoName4(cursor.getString(cursor.getColumnIndex("gPhoto4")));
        spotVo.setCatchCopy(cursor.getString(cursor.getColumnIndex("gCatch")));
        spotVo.setUrl(cursor.getString(cursor.getColumnIndex("gUrl")));
        spotVo.setUrlLaguage(cursor.getString(cursor.getColumnIndex("gUrlL")));

        // These four reads come from joined or optional columns. Any exception inside the block is
        // swallowed and the rest of the block is skipped. For example, if reading icon fails, the
        // genre name and coupon name are left unset, while the dynamic category code is already
        // set.
        try {
            // Reads gJunre again, so the dynamic category code is always equal to the genre set
            // earlier from the same column.
            spotVo.setDynamicCategoryCode(cursor.getInt(cursor.getColumnIndex("gJunre")));
            spotVo.setDynamicCategoryIconName(cursor.getString(cursor.getColumnIndex("icon")));
            spotVo.setDynamicCategoryName(cursor.getString(cursor.getColumnIndex("jName")));
            spotVo.setCouponName(cursor.getString(cursor.getColumnIndex("CouponName")));
        } catch (Exception e) {
            //列が取得できない場合は無視
        }

        return spotVo;
    }

    /**
     * 指定したスポットpageTypeのページから検索を行います。
     * @param latitude 緯度
     * @param longitude 経度
     * @param pageType 掲載している雑誌の種類
     * @param pageNum 掲載している雑誌のページ
     * @return スポットデータリスト
     */
    public List<SpotVo> getSearchSpotList(
            double latitude, double longitude, int pageType, int pageNum) {

        // Finds spots listed on a given magazine page. The result is sorted by distance but not
        // cut to 50.
        List<SpotVo> spotVoList = new ArrayList<SpotVo>();
        SQLiteDatabase searchSpotListDb = null;
        Cursor searchSpotListDbCursor = null;

        try {
            StringBuilder spotListSelectQuery = new StringBuilder();
            spotListSelectQuery.append("SELECT spot.*, junre.icon, junre.jName, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType1) gTypeName1, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType2) gTypeName2, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType3) gTypeName3, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType4) gTypeName4, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType5) gTypeName5 ");
            spotListSelectQuery.append("FROM tbl_spot_list spot ");
            spotListSelectQuery.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            spotListSelectQuery.append("WHERE ");
            //雑誌の種別情報が５つ分並んでいるのでSQLが長くなっている。
            spotListSelectQuery.append("(gPageType1 =" + pageType + " AND gPageNum1 =" + pageNum + ") ");
            spotListSelectQuery.append("OR(gPageType2 =" + pageType + " AND gPageNum2 ="+pageNum+") ");
            spotListSelectQuery.append("OR(gPageType3 =" + pageType + " AND gPageNum3 =" + pageNum + ") ");
            spotListSelectQuery.append("OR(gPageType4 =" + pageType + " AND gPageNum4 =" + pageNum + ") ");
            spotListSelectQuery.append("OR(gPageType5 =" + pageType + " AND gPageNum5 =" + pageNum + ")");

            // The query has no bound arguments, so null is passed to rawQuery below.
            searchSpotListDb = openDatabase();
            searchSpotListDbCursor =
                    searchSpotListDb.rawQuery(spotListSelectQuery.toString(), null);
            searchSpotListDbCursor.moveToFirst();

            Coords coords = new Coords();
            while (! searchSpotListDbCursor.isAfterLast()) {
                SpotVo spotVo = this.transferCursorToVo(searchSpotListDbCursor);
                spotVo.setDistance((int) coords.calcDistance(
                        latitude, longitude, spotVo.getLatitude(), spotVo.getLongitude()));

                spotVoList.add(spotVo);
                searchSpotListDbCursor.moveToNext();
            }

            // Sorted by the distance computed for each spot above; every row is returned.
            Collections.sort(spotVoList, new SpotDistanceComparator());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (searchSpotListDbCursor != null) {
                searchSpotListDbCursor.close();
                searchSpotListDbCursor = null;
            }
            if (searchSpotListDb != null && searchSpotListDb.isOpen()) {
                searchSpotListDb.close();
                searchSpotListDb = null;
            }
        }
        return spotVoList;
    }

    /**
     * 指定した大カテゴリに該当するスポットデータを取得します。
     * @param latitude 緯度
     * @param longitude longitude
     * @param ctg01 大類
     * @return スポットデータリスト
     */
    public List<SpotVo> getSearchSpotGenreList(
            double latitude, double longitude, int ctg01) {

        // Returns every spot whose large category equals ctg01, sorted by distance and with no
        // count limit.
        List<SpotVo> spotVoList = new ArrayList<SpotVo>();
        SQLiteDatabase searchSpotListDb = null;
        Cursor searchSpotListDbCursor = null;

        try {
            StringBuilder spotListSelectQuery = new StringBuilder();
            spotListSelectQuery.append("SELECT spot.*, junre.icon, junre.jName, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType1) gTypeName1, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType2) gTypeName2, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType3) gTypeName3, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType4) gTypeName4, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType5) gTypeName5 ");
            spotListSelectQuery.append("FROM tbl_spot_list spot ");
            spotListSelectQuery.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            // The category is bound as its string form, for example "4".
            spotListSelectQuery.append("WHERE spot.gCtg01 = ?");


            searchSpotListDb = openDatabase();
            searchSpotListDbCursor = searchSpotListDb.rawQuery(
                    spotListSelectQuery.toString(), new String[]{ String.valueOf(ctg01) });

            searchSpotListDbCursor.moveToFirst();

            Coords coords = new Coords();
            while (! searchSpotListDbCursor.isAfterLast()) {
                SpotVo spotVo = this.transferCursorToVo(searchSpotListDbCursor);

                spotVo.setDistance(
                        (int) coords.calcDistance(
                                latitude, longitude, spotVo.getLatitude(), spotVo.getLongitude()));
                spotVoList.add(spotVo);
                searchSpotListDbCursor.moveToNext();
            }

            Collections.sort(spotVoList, new SpotDistanceComparator());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (searchSpotListDbCursor != null) {
                searchSpotListDbCursor.close();
                searchSpotListDbCursor = null;
            }
            if (searchSpotListDb != null && searchSpotListDb.isOpen()) {
                searchSpotListDb.close();
                searchSpotListDb = null;
            }
        }
        return spotVoList;
    }

    /**
     * 指定した大カテゴリ、中カテゴリに該当するスポットデータを取得します。
     * @param latitude 緯度
     * @param longitude longitude
     * @param ctg01 大類
     * @param ctg02 中類
     * @return スポットデータリスト
     */
    public List<SpotVo> getSearchSpotGenreList(
            double latitude, double longitude, int ctg01, int ctg02) {

        // Narrows the single-category overload by also requiring the middle category gCtg02 to
        // match. Both values are bound, in the order ctg01 then ctg02.
        List<SpotVo> spotVoList = new ArrayList<SpotVo>();
        SQLiteDatabase searchSpotListDb = null;
        Cursor searchSpotListDbCursor = null;

        try {
            StringBuilder spotListSelectQuery = new StringBuilder();
            spotListSelectQuery.append("SELECT spot.*, junre.icon, junre.jName, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType1) gTypeName1, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType2) gTypeName2, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType3) gTypeName3, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType4) gTypeName4, ");
            spotListSelectQuery.append("(SELECT mmName FROM mst_magazine WHERE mmId = spot.gPageType5) gTypeName5 ");
            spotListSelectQuery.append("FROM tbl_spot_list spot ");
            spotListSelectQuery.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            spotListSelectQuery.append("WHERE spot.gCtg01 = ? AND spot.gCtg02 = ?");


            searchSpotListDb = openDatabase();
            searchSpotListDbCursor = searchSpotListDb.rawQuery(
                    spotListSelectQuery.toString(), new String[]{ String.valueOf(ctg01), String.valueOf(ctg02) });

            searchSpotListDbCursor.moveToFirst();

            Coords coords = new Coords();
            while (! searchSpotListDbCursor.isAfterLast()) {
                SpotVo spotVo = this.transferCursorToVo(searchSpotListDbCursor);

                spotVo.setDistance(
                        (int) coords.calcDistance(latitude, longitude,
                                                  spotVo.getLatitude(), spotVo.getLongitude()));
                spotVoList.add(spotVo);
                searchSpotListDbCursor.moveToNext();
            }

            // Sorted by distance; all matching rows are returned.
            Collections.sort(spotVoList, new SpotDistanceComparator());
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (searchSpotListDbCursor != null) {
                searchSpotListDbCursor.close();
                searchSpotListDbCursor = null;
            }
            if (searchSpotListDb != null && searchSpotListDb.isOpen()) {
                searchSpotListDb.close();
                searchSpotListDb = null;
            }
        }
        return spotVoList;
    }

    /**
     * 地図リストから座標中心点のデータを一つ返します。
     * @return 座標
     */
    public PointD getBasePointForJapanMap() {

        // Scans tbl_map_list in sort order and returns the first center point whose latitude and
        // longitude are both non-zero. It returns null when no row qualifies or a SQLException
        // occurs.
        PointD pointObj = null;
        SQLiteDatabase mapListDb = null;
        Cursor mapListCursor = null;

        try {
            StringBuilder mapListSelectQuery = new StringBuilder();
            mapListSelectQuery.append("SELECT pCLat, pCLon FROM tbl_map_list ORDER BY sort");

            mapListDb = openDatabase();
            mapListCursor = mapListDb.rawQuery(mapListSelectQuery.toString(), null);
            mapListCursor.moveToFirst();

            double lat;
            double lon;
            while (! mapListCursor.isAfterLast()) {
                lat = mapListCursor.getDouble(mapListCursor.getColumnIndex("pCLat"));
                lon = mapListCursor.getDouble(mapListCursor.getColumnIndex("pCLon"));

                // A zero in either coordinate skips the row. With rows (0, 137.2) and then (36.7,
                // 137.2), the first is skipped and the point 36.7, 137.2 is returned. The break
                // leaves the loop at once, so later rows are not read.
                if (!(lat == 0 || lon == 0)) {
                    pointObj = new PointD(lat, lon);
                    break;
                }
                mapListCursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (mapListCursor != null) {
                mapListCursor.close();
                mapListCursor = null;
            }
            if (mapListDb != null && mapListDb.isOpen()) {
                mapListDb.close();
                mapListDb = null;
            }
        }
        return pointObj;
    }

    /**
     * 指定したスポットIDの動的ジャンルコードを取得します。
     * @param spotId スポットID
     * @return 動的カテゴリコード
     */
    public int getGenreCode(int spotId) {
        // Returns gJunre for the spot, or -1 when the spot is missing, when mgdCode matches more
        // than one row, or when a SQLiteException occurs.
        int genreCode = -1;

        SQLiteDatabase spotDetailDB = null;
        Cursor spotDetailCursor = null;

        try {
            spotDetailDB = openDatabase();
            spotDetailCursor = spotDetailDB.rawQuery(
                    "SELECT gJunre FROM tbl_spot_list WHERE mgdCode = ?",
                    new String[] { String.valueOf(spotId) });

            spotDetailCursor.moveToFirst();
            // The count check comes after moveToFirst, so with exactly one row the cursor is
            // already on it when gJunre is read.
            if (spotDetailCursor.getCount() != 1) return genreCode; //1件のみを想定

            genreCode = spotDetailCursor.getInt(spotDetailCursor.getColumnIndex("gJunre"));
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (spotDetailCursor != null) {
                spotDetailCursor.close();
                spotDetailCursor = null;
            }
            if (spotDetailDB != null && spotDetailDB.isOpen()) {
                spotDetailDB.close();
                spotDetailDB = null;
            }
        }
        return genreCode;
    }

    /**
     * 指定したスポットIDの大カテゴリコードを取得します。
     * @param spotId スポットID
     * @return 大カテゴリコード
     */
    public int getLargeCategoryCode(int spotId) {
        // Same lookup pattern as getGenreCode, but reads gCtg01. It returns -1 for zero rows, for
        // duplicate rows or on a SQLiteException.
        int largeCategoryCode = -1;

        SQLiteDatabase spotDetailDB = null;
        Cursor spotDetailCursor = null;

        try {
            spotDetailDB = openDatabase();
            spotDetailCursor = spotDetailDB.rawQuery(
                    "SELECT gCtg01 FROM tbl_spot_list WHERE mgdCode = ?",
                    new String[]{String.valueOf(spotId)});

            spotDetailCursor.moveToFirst();
            if (spotDetailCursor.getCount() != 1) return largeCategoryCode; //1件のみを想定

            largeCategoryCode =
                    spotDetailCursor.getInt(spotDetailCursor.getColumnIndex("gCtg01"));
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (spotDetailCursor != null) {
                spotDetailCursor.close();
                spotDetailCursor = null;
            }
            if (spotDetailDB != null && spotDetailDB.isOpen()) {
                spotDetailDB.close();
                spotDetailDB = null;
            }
        }
        return largeCategoryCode;
    }

    /**
     * 指定したspotIdがデータベースに存在しているか否かを確認します。
     * @param spotId スポットID
     * @return true：存在する、false：存在しない
     */
    public boolean isExistsSpot(int spotId) {
        // True only when exactly one row has this mgdCode; zero rows, duplicate rows or a
        // SQLException give false.
        boolean isExistsSpot = false;

        SQLiteDatabase spotDetailDB = null;
        Cursor spotDetailCursor = null;

        try {
            spotDetailDB = openDatabase();
            spotDetailCursor = spotDetailDB.rawQuery(
                    "SELECT no FROM tbl_spot_list WHERE mgdCode = ?",
                    new String[]{String.valueOf(spotId)});

            spotDetailCursor.moveToFirst();
            if (spotDetailCursor.getCount() != 1) return isExistsSpot; //1件のみを想定

            isExistsSpot = true;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (spotDetailCursor != null) {
                spotDetailCursor.close();
                spotDetailCursor = null;
            }
            if (spotDetailDB != null && spotDetailDB.isOpen()) {
                spotDetailDB.close();
                spotDetailDB = null;
            }
        }
        return isExistsSpot;
    }

    /**
     * テーブルの存在チェックを行います。
     * @return true：存在する、false：存在しない
     */
    public boolean isExistsTblMapPoint() {
        // Asks SQLite's catalog table sqlite_master whether a table named tbl_map_point exists, so
        // callers can check before calling getMapPointList.
        boolean isExists = false;

        SQLiteDatabase db = null;
        Cursor cr = null;
        try {
            db = openDatabase();
            // count(*) always yields exactly one row, so the loop below reads that single count.
            // The column alias "count" is what getColumnIndex looks up.
            cr = db.rawQuery("SELECT count(*) AS count FROM sqlite_master WHERE type = 'table' AND name = 'tbl_map_point'",
                    null);
            cr.moveToFirst();

            int count = 0;
            while (!cr.isAfterLast()) {
                count = cr.getInt(cr.getColumnIndex("count"));
                cr.moveToNext();
            }
            if (count > 0) {
                isExists = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return isExists;
    }

    /**
     * 地点リストを取得します。
     * @param no 優先度の開始番号
     * @return  地点リスト
     */
    public List<MapPointVo> getMapPointList(int no) {

        // Joins each map point to its map's scale, in ascending point priority and then point
        // number. The stored priority is used only for that ordering; each returned entry gets a
        // new priority counting up from the argument.
        List<MapPointVo> mapPointList = new ArrayList<MapPointVo>();

        SQLiteDatabase db = null;
        Cursor cr = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT point.mapno, point.pName, point.pLat, point.pLon, point.priority, list.scale ");
            sql.append("FROM tbl_map_point point ");
            // LEFT JOIN keeps points whose mapno has no tbl_map_list row; their scale column is
            // NULL.
            sql.append("LEFT JOIN tbl_map_list list ON point.mapno = list.no ");
            sql.append("ORDER BY point.priority, point.no");

            db = openDatabase();
            cr = db.rawQuery(sql.toString(), null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                MapPointVo mapPointVo = new MapPointVo();
                mapPointVo.setMapNo(cr.getInt(cr.getColumnIndex("mapno")));
                mapPointVo.setName(cr.getString(cr.getColumnIndex("pName")));
                mapPointVo.setLatitude(cr.getDouble(cr.getColumnIndex("pLat")));
                mapPointVo.setLongitude(cr.getDouble(cr.getColumnIndex("pLon")));
                // The post-increment gives the first row the value passed in. Starting at 10 with
                // three rows gives priorities 10, 11 and 12. The caller's variable is not changed,
                // because the int is passed by value.
                mapPointVo.setPriority(no++);
                mapPointVo.setScale(cr.getInt(cr.getColumnIndex("scale")));
                mapPointList.add(mapPointVo);

                cr.moveToNext();
            }
            // Returning from inside the try still runs the finally block, which closes the cursor
            // and the database first.
            return mapPointList;
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        // Reached only after a SQLiteException, so a failure gives null, while an empty table
        // gives an empty list.
        return null;
    }

    /**
     * アクセス先のデータベースを取得します。
     * @return アクセス先DBインスタンスコネクション
     */
    private SQLiteDatabase openDatabase() {
        // Every query in this class goes through this overload and so opens the file read-only.
        return openDatabase(false);
    }

    /**
     * アクセス先のデータベースを取得します。
     * @param isUpdate true：更新、false：参照
     * @return アクセス先DBインスタンスコネクション
     */
    private SQLiteDatabase openDatabase(boolean isUpdate) {
        // The flag selects only the open mode. Both branches open the stored path with no cursor
        // factory, and a failed open throws from SQLiteDatabase.openDatabase.
        if (isUpdate) {
            return SQLiteDatabase.openDatabase(
                    this.mSqliteFilePath, null, SQLiteDatabase.OPEN_READWRITE);
        } else {
            return SQLiteDatabase.openDatabase(
                    this.mSqliteFilePath, null, SQLiteDatabase.OPEN_READONLY);
        }
    }

    /**
     * 指定したスポットIDの写真ファイル名を取得します。
     * @param spotId スポットID
     * @return 写真ファイル名
     */
    public String getPhotoName(int spotId) {
        // Returns the first photo name of the spot, or null when no row has the id or a
        // SQLException occurs.
        String photoName = null;

        SQLiteDatabase spotDetailDB = null;
        Cursor spotDetailCursor = null;

        try {
            spotDetailDB = openDatabase();
            spotDetailCursor = spotDetailDB.rawQuery(
                    "SELECT gPhoto1 FROM tbl_spot_list WHERE mgdCode = ?",
                    new String[]{String.valueOf(spotId)});

            spotDetailCursor.moveToFirst();

            // If several rows share the mgdCode, each pass overwrites photoName, so the last row
            // read is returned.
            while (! spotDetailCursor.isAfterLast()) {
                photoName = spotDetailCursor.getString(spotDetailCursor.getColumnIndex("gPhoto1"));
                spotDetailCursor.moveToNext();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (spotDetailCursor != null) {
                spotDetailCursor.close();
                spotDetailCursor = null;
            }
            if (spotDetailDB != null && spotDetailDB.isOpen()) {
                spotDetailDB.close();
                spotDetailDB = null;
            }
        }
        return photoName;
    }

    /**
     * 大カテゴリリストを取得します。
     * @return 大カテゴリリスト
     */
    public List<GenreMasterVo> getLargeCategoryList() {

        // Loads genre master rows that have a large category, in no order. An empty table gives an
        // empty list; a SQLException gives null.
        List<GenreMasterVo> genreList = new ArrayList<GenreMasterVo>();

        SQLiteDatabase db = null;
        Cursor cr = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT icon, jName, gCtg01, gCtg02, gJunre, gOpt1, gOpt2, gOpt3, gOpt4, gOpt5 ");
            sql.append("FROM mst_junre ");
            // Both tests are needed: IS NOT NULL drops NULL values, and LENGTH != 0 drops empty
            // strings.
            sql.append("WHERE gCtg01 IS NOT NULL ");
            sql.append("AND LENGTH(gCtg01) != 0 ");
            sql.append("ORDER BY no");

            db = openDatabase();
            cr = db.rawQuery(sql.toString(), null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                GenreMasterVo genreMasterVo = new GenreMasterVo();
                genreMasterVo.setIcon(cr.getString(cr.getColumnIndex("icon")));
                genreMasterVo.setName(cr.getString(cr.getColumnIndex("jName")));
                genreMasterVo.setLargeCategory(cr.getInt(cr.getColumnIndex("gCtg01")));
                genreMasterVo.setMiddleCategory(cr.getInt(cr.getColumnIndex("gCtg02")));
                genreMasterVo.setJunreCode(cr.getInt(cr.getColumnIndex("gJunre")));
                genreMasterVo.setOption1(cr.getInt(cr.getColumnIndex("gOpt1")));
                genreMasterVo.setOption2(cr.getInt(cr.getColumnIndex("gOpt2")));
                genreMasterVo.setOption3(cr.getInt(cr.getColumnIndex("gOpt3")));
                genreMasterVo.setOption4(cr.getInt(cr.getColumnIndex("gOpt4")));
                genreMasterVo.setOption5(cr.getInt(cr.getColumnIndex("gOpt5")));
                genreList.add(genreMasterVo);

                cr.moveToNext();
            }
            return genreList;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * 中カテゴリを有するか否かを確認します。
     * @return 中カテゴリの有無
     */
    public boolean hasMiddleCategory() {

        // True when at least one mst_junre row has a non-null, non-empty gCtg02; false otherwise
        // or on a SQLException.
        boolean hasMiddleCategory = false;

        SQLiteDatabase db = null;
        Cursor cr = null;

        try {
            StringBuilder sql = new StringBuilder();
            // The alias is never read; only the cursor's row count decides the result.
            sql.append("SELECT no as count ");
            sql.append("FROM mst_junre ");
            sql.append("WHERE gCtg02 IS NOT NULL ");
            sql.append("AND LENGTH(gCtg02) != 0");

            db = openDatabase();
            cr = db.rawQuery(sql.toString(), null);
            cr.moveToFirst();

            if (cr.getCount() > 0) {
                hasMiddleCategory = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return hasMiddleCategory;
    }

    /**
     * 中カテゴリリストを取得します。
     * @return 中カテゴリリスト
     */
    public List<GenreMasterVo> getMiddleCategoryList() {
        // Same mapping as getLargeCategoryList, but keeps rows that have a middle category. Empty
        // gives an empty list; a SQLException gives null.
        List<GenreMasterVo> genreList = new ArrayList<GenreMasterVo>();

        SQLiteDatabase db = null;
        Cursor cr = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT icon, jName, gCtg01, gCtg02, gJunre, gOpt1, gOpt2, gOpt3, gOpt4, gOpt5 ");
            sql.append("FROM mst_junre ");
            sql.append("WHERE gCtg02 IS NOT NULL ");
            sql.append("AND LENGTH(gCtg02) != 0 ");
            sql.append("ORDER BY no");

            db = openDatabase();
            cr = db.rawQuery(sql.toString(), null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                GenreMasterVo genreMasterVo = new GenreMasterVo();
                genreMasterVo.setIcon(cr.getString(cr.getColumnIndex("icon")));
                genreMasterVo.setName(cr.getString(cr.getColumnIndex("jName")));
                genreMasterVo.setLargeCategory(cr.getInt(cr.getColumnIndex("gCtg01")));
                genreMasterVo.setMiddleCategory(cr.getInt(cr.getColumnIndex("gCtg02")));
                genreMasterVo.setJunreCode(cr.getInt(cr.getColumnIndex("gJunre")));
                genreMasterVo.setOption1(cr.getInt(cr.getColumnIndex("gOpt1")));
                genreMasterVo.setOption2(cr.getInt(cr.getColumnIndex("gOpt2")));
                genreMasterVo.setOption3(cr.getInt(cr.getColumnIndex("gOpt3")));
                genreMasterVo.setOption4(cr.getInt(cr.getColumnIndex("gOpt4")));
                genreMasterVo.setOption5(cr.getInt(cr.getColumnIndex("gOpt5")));
                genreList.add(genreMasterVo);

                cr.moveToNext();
            }
            return genreList;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * 動的カテゴリリストを取得対応か否かのチェックを行います。
     * @return true：対応、false：未対応
     */
    public boolean isSupportedDynamicCategory() {

        // True when mst_junre exists and has at least one row.
        boolean supported = false;

        SQLiteDatabase db = null;
        Cursor cr = null;

        try {
            db = openDatabase();
            cr = db.rawQuery("SELECT no FROM mst_junre", null);
            cr.moveToFirst();

            if (cr.getCount() == 0) {
                supported = false;
            } else {
                supported = true;
            }
        } catch (Exception e) {
            // Any exception gives false, including the error raised when mst_junre does not exist
            // in the file.
            supported = false;
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return supported;
    }

    /**
     * 指定したスポットIDに対応する動的カテゴリのアイコンファイル名を取得します。
     * @param spotId スポットID
     * @return 動的カテゴリのアイコンファイル名
     */
    public String getDynamicCategoryIconName(int spotId) {

        // Returns the genre icon name joined to the spot's large category. It returns null when
        // the spot is missing, when the join gives more than one row, when no genre row matches
        // (icon is NULL), or on a SQLException.
        String dynamicCategoryIconName = null;

        SQLiteDatabase db = null;
        Cursor cr = null;

        try {
            StringBuilder selectQuery = new StringBuilder();
            selectQuery.append("SELECT junre.icon ");
            selectQuery.append("FROM tbl_spot_list spot ");
            selectQuery.append("LEFT JOIN mst_junre junre ON spot.gCtg01 = junre.gCtg01 ");
            selectQuery.append("WHERE spot.mgdCode = ?");

            db = openDatabase();
            cr = db.rawQuery(selectQuery.toString(), new String[] { String.valueOf(spotId) });
            cr.moveToFirst();

            // Several mst_junre rows with the same gCtg01 multiply the joined rows, so the count
            // is not 1 and null is returned.
            if (cr.getCount() != 1) return dynamicCategoryIconName; //1件のみを想定

            dynamicCategoryIconName = cr.getString(cr.getColumnIndex("icon"));
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return dynamicCategoryIconName;
    }

    /**
     * 旅ナビ情報のリストを取得します。
     * @return 旅ナビリスト
     */
    public List<TravelInformationVo> getTravelInformationList() {

        // Loads every tbl_info row in child number order and then child index order. Empty gives
        // an empty list; a SQLException gives null.
        SQLiteDatabase db = null;
        Cursor cr = null;

        List<TravelInformationVo> infoList = new ArrayList<TravelInformationVo>();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT pno, cno, cidx, sort, title, img ");
            sql.append("FROM tbl_info ");
            sql.append("ORDER BY cno, cidx ASC");

            db = openDatabase();
            cr = db.rawQuery(sql.toString(), null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                TravelInformationVo vo = new TravelInformationVo();
                vo.setParentNo(cr.getInt(cr.getColumnIndex("pno")));
                vo.setChildrenNo(cr.getInt(cr.getColumnIndex("cno")));
                vo.setChildrenIndex(cr.getInt(cr.getColumnIndex("cidx")));
                vo.setSort(cr.getInt(cr.getColumnIndex("sort")));
                vo.setTitle(cr.getString(cr.getColumnIndex("title")));
                vo.setImageFileName(cr.getString(cr.getColumnIndex("img")));
                infoList.add(vo);

                cr.moveToNext();
            }
            return infoList;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * 旅ナビ情報のリストを取得します。
     * （旅ナビ情報の例外データを除外し、画像ビューワに渡すデータ）
     * @return 旅ナビリスト
     */
    public List<TravelInformationVo> getTravelInformationListForImageViewer() {

        // Same mapping as getTravelInformationList, but only rows with a non-zero cidx are kept,
        // ordered by cidx alone.
        SQLiteDatabase db = null;
        Cursor cr = null;
        List<TravelInformationVo> infoList = new ArrayList<TravelInformationVo>();

        try {
            StringBuilder sql = new StringBuilder();
            sql.append("SELECT pno, cno, cidx, sort, title, img ");
            sql.append("FROM tbl_info ");
            // Rows with cidx 0 are left out.
            sql.append("WHERE cidx != 0 ");
            sql.append("ORDER BY cidx ASC");

            db = openDatabase();
            cr = db.rawQuery(sql.toString(), null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                TravelInformationVo vo = new TravelInformationVo();
                vo.setParentNo(cr.getInt(cr.getColumnIndex("pno")));
                vo.setChildrenNo(cr.getInt(cr.getColumnIndex("cno")));
                vo.setChildrenIndex(cr.getInt(cr.getColumnIndex("cidx")));
                vo.setSort(cr.getInt(cr.getColumnIndex("sort")));
                vo.setTitle(cr.getString(cr.getColumnIndex("title")));
                vo.setImageFileName(cr.getString(cr.getColumnIndex("img")));
                infoList.add(vo);

                cr.moveToNext();
            }
            return infoList;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * Loads every search setting as a type string and a view flag. The query has no ORDER BY, so
     * rows come back in whatever order SQLite returns them. Empty gives an empty list; a
     * SQLException gives null.
     */
    public List<SearchSetVo> getSearchSetList() {

        SQLiteDatabase db = null;
        Cursor cr = null;

        List<SearchSetVo> searchSetVoList = new ArrayList<SearchSetVo>();

        try {
            String sql = "SELECT sType, sView FROM mst_search_set";

            db = openDatabase();
            cr = db.rawQuery(sql, null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                SearchSetVo vo = new SearchSetVo();
                vo.setType(cr.getString(cr.getColumnIndex("sType")));
                vo.setViewFlag(cr.getInt(cr.getColumnIndex("sView")));
                searchSetVoList.add(vo);

                cr.moveToNext();
            }
            // Returned from the try, after the finally block has closed the cursor and the
            // database.
            return searchSetVoList;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        return null;
    }

    /**
     * Same shape as getSearchSetList, reading mst_menu_set instead. It has the same unordered
     * rows, gives an empty list for an empty table, and gives null on a SQLException.
     */
    public List<MenuSetVo> getMenuSetList() {

        SQLiteDatabase db = null;
        Cursor cr = null;

        List<MenuSetVo> menuSetVoList = new ArrayList<MenuSetVo>();

        try {
            String sql = "SELECT sType, sView FROM mst_menu_set";

            db = openDatabase();
            cr = db.rawQuery(sql, null);
            cr.moveToFirst();

            while (! cr.isAfterLast()) {
                MenuSetVo vo = new MenuSetVo();
                vo.setType(cr.getString(cr.getColumnIndex("sType")));
                vo.setViewFlag(cr.getInt(cr.getColumnIndex("sView")));
                menuSetVoList.add(vo);

                cr.moveToNext();
            }
            return menuSetVoList;
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
                cr = null;
            }
            if (db != null && db.isOpen()) {
                db.close();
                db = null;
            }
        }
        // Reached only when a SQLException was caught above.
        return null;
    }
}
