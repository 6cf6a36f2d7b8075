/*
 * Stores the app's local data in SQLite: spot bookmarks, coupon-use history, and a guide-list
 * table that this class creates but never reads or writes. Every public method takes the static
 * LOCK, opens the database through the helper, runs one operation and closes the database in a
 * finally block, so calls share no open connection. Dates are written as text in DATE_PATTERN and
 * parsed back with SimpleDateFormat. Coupon history rows are inserted unsent (sendflg 0), read
 * back by getCouponHistoryList, and marked sent by number through updateSentHistories. Bookmark
 * reads also compute each spot's distance from a given position.
 */
package jp.dordetia.android.visittoyama.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import jp.dordetia.android.visittoyama.util.Coords;
import jp.dordetia.android.visittoyama.util.PointD;
import jp.dordetia.android.visittoyama.util.comparator.BookmarkDistanceComparator;
import jp.dordetia.android.visittoyama.vo.BookmarkVo;
import jp.dordetia.android.visittoyama.vo.CouponHistoryVo;
import jp.dordetia.android.visittoyama.vo.CouponVo;

/**
 * ローカルデータベースクラス
 */
public class LocalDb extends SQLiteOpenHelper {

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, and onUpgrade only
	 * adds tables that are missing, so a changed column layout in an existing table is not
	 * applied.
	 */
	private static final int VERSION = 3;
	private static final String TABLE_BOOK_MARK = "tbl_book_mark"; // 観光スポットブックマークテーブル
	private static final String TABLE_GUIDE_LIST = "tbl_guide_list"; // ガイドリストのテーブル
	private static final String TABLE_COUPON_HISTORY = "tbl_coupon_history"; // クーポン履歴のテーブル
	/**
	 * Static, so operations from every LocalDb instance are serialized against each other, not
	 * just calls on one object.
	 */
	private static final Object LOCK = new Object();
	/**
	 * Used both to write and to parse the date columns. SQLite's CURRENT_TIMESTAMP default
	 * produces the same year-month-day hour:minute:second layout, so default-filled rows still
	 * parse.
	 */
	private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final int COUPON_HISTORY_NOT_SEND = 0;
	private static final int COUPON_HISTORY_ALREADY_SENT = 1;

	// 観光スポットブックマーク用テーブルの構成
	// No 項目名 型 補足
	// 1 seq INTEGER Key(Auto)
	// 2 pCode TEXT 雑誌ID
	// 3 mgdCode INTEGER 観光スポットID
	// 4 gName TEXT 観光スポット名
	// 5 gLat REAL 観光スポットの緯度
	// 6 gLon REAL 観光スポットの経度
	// 7 gPhoto TEXT 観光スポット写真ファイル名
	// 8 date DATETIME 登録日時
	// 9 gMemo TEXT デフォルトのメモ (空白)
	// 10 gBmCtg INTEGER カテゴリコード
	private static final String SQL_TBL_BOOK_MARK = "CREATE TABLE " + TABLE_BOOK_MARK
			+ " (" +
					"seq INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
					"pCode TEXT NOT NULL, " +
					"mgdCode INTEGER, " +
					"gName TEXT NOT NULL, " +
					"gLat REAL NOT NULL, " +
					"gLon REAL NOT NULL, " +
					"gPhoto TEXT, " +
					"date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP, " +
					"gMemo TEXT, " +
					"gBmCtg INTEGER" +
			")";

	// ガイドリスト用テーブルの構成
		// No 項目名 型 補足
		// 1 pCode TEXT 雑誌コード
		// 2 guide TEXT ガイドリストの文字列
		// 3 date DATETIME 取得日時
		// 4 ver TEXT ガイドリストのバージョン
		// 5 series TEXT シリーズID
	private static final String SQL_TBL_GUIDE_LIST = "CREATE TABLE " + TABLE_GUIDE_LIST
			+ " (" +
					"pCode TEXT NOT NULL ," +
					"guide TEXT NOT NULL ," +
					"date DATETIME NOT NULL DEFAULT (CURRENT_TIMESTAMP) ," +
					"ver TEXT, " +
					"series TEXT" +
			")";

	// クーポン履歴用テーブルの構成
	// No 項目名 型 補足
	// 1 no INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE
	// 2 pCode TEXT NOT NULL
	// 3 mgdCode INTEGER NOT NULL
	// 4 Cpid INTEGER NOT NULL
	// 5 date DATETIME NOT NULL
	// 6 sendflg INTEGER NOT NULL
	private static final String SQL_TBL_COUPON_HISTORY = "CREATE TABLE " + TABLE_COUPON_HISTORY
			+ " (" +
					"no INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, " +
					"pCode TEXT NOT NULL, " +
					"mgdCode INTEGER NOT NULL, " +
					"Cpid INTEGER NOT NULL, " +
					"date DATETIME NOT NULL, " +
					"sendflg INTEGER NOT NULL" +
			")";

	/**
	 * The database file is named after the fully qualified class name, so moving or renaming this
	 * class opens a different, empty database.
	 */
	public LocalDb(Context context) {
		super(context, LocalDb.class.getName(), null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables are created together. If one CREATE fails, the exception leaves
		// onCreate and the helper does not record the database as created.
		synchronized (LOCK) {
			db.execSQL(SQL_TBL_BOOK_MARK);
			db.execSQL(SQL_TBL_GUIDE_LIST);
			db.execSQL(SQL_TBL_COUPON_HISTORY);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 無かったテーブルを作成する
		if (!isExistsTable(db, TABLE_BOOK_MARK)) {
			db.execSQL(SQL_TBL_BOOK_MARK);
		}
		if (!isExistsTable(db, TABLE_GUIDE_LIST)) {
			db.execSQL(SQL_TBL_GUIDE_LIST);
		}
		if (!isExistsTable(db, TABLE_COUPON_HISTORY)) {
			db.execSQL(SQL_TBL_COUPON_HISTORY);
		}
	}

	/**
	 * ブックマークを登録する
	 * @param bookmark ブックマークVO
	 * @return true:登録成功 false:登録失敗
	 */
	public boolean addBookmark(BookmarkVo bookmark) {

		// DB更新フラグ
		boolean isUpdate = false;
		SQLiteDatabase db = null;
		SQLiteStatement statement = null;
		synchronized (LOCK) {
			try {

				db = getWritableDatabase();
				statement = db
						.compileStatement("INSERT INTO tbl_book_mark (pCode, mgdCode, gName, gLat, gLon, gBmCtg, gPhoto, date, gMemo) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");

				// The helper binds NULL for empty text. Because pCode and gName are NOT NULL, an
				// empty magazine id or spot name makes executeInsert throw, and the method returns
				// false.
				bindStringForStatement(statement, 1, bookmark.getMagazineId());
				statement.bindLong(2, bookmark.getSpotId());
				bindStringForStatement(statement, 3, bookmark.getSpotName());
				statement.bindDouble(4, bookmark.getLatitude());
				statement.bindDouble(5, bookmark.getLongitude());
				statement.bindLong(6, bookmark.getCategoryCode());
				bindStringForStatement(statement, 7, bookmark.getPhotoName());
				// The date is taken from the VO and bound explicitly, so the column's
				// CURRENT_TIMESTAMP default is never used on this path.
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
				String sqliteDateText = sdf.format(bookmark.getAddDate());
				bindStringForStatement(statement, 8, sqliteDateText);
				// The memo is bound directly rather than through the helper, so an empty memo is
				// stored as an empty string instead of NULL.
				statement.bindString(9, bookmark.getMemo());

				// executeInsert returns the new row id, or -1 when no row was inserted, so only a
				// positive id counts as success.
				long id = statement.executeInsert();
				if (id > 0) {
					isUpdate = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (statement != null) {
					statement.clearBindings();
					statement.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return isUpdate;
	}

	/**
	 * ブックマークを変更する
	 * @param bookmark ブックマークVO
	 * @return true:変更成功 false:変更失敗
	 */
	public boolean upDateBookmark(BookmarkVo bookmark) {

		// DB更新フラグ
		boolean isUpdate = false;
		SQLiteDatabase db = null;
		SQLiteStatement statement = null;
		synchronized (LOCK) {
			try {

				db = getWritableDatabase();
				// Only the name, photo and date columns are rewritten; magazine id, spot id,
				// position, category and memo keep their stored values.
				ContentValues newRow = new ContentValues();
				newRow.put("gName", bookmark.getSpotName());
				newRow.put("gPhoto", bookmark.getPhotoName());
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
				String sqliteDateText = sdf.format(bookmark.getAddDate());
				newRow.put("date", sqliteDateText);

				// The row is chosen by seq alone. If no row has that seq, zero rows change and the
				// method returns false without an exception.
				long updatedRows = db.update("tbl_book_mark",newRow, "seq = "+ bookmark.getSeq(), null);

				if (updatedRows > 0) {
					isUpdate = true;
				}
			} catch (final SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (statement != null) {
					statement.clearBindings();
					statement.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}

		return isUpdate;
	}

	/**
	 * ブックマークの削除
	 * @param spotId スポットID
	 * @param publishId 雑誌ID
	 * @return true：正常終了 false：異常終了
	 */
	public boolean deleteBookmark(int spotId, String publishId) {

		SQLiteDatabase db = null;
		synchronized (LOCK) {
			try {
				db = this.getWritableDatabase();
				// Every row with this spot and magazine pair is removed, including duplicates. The
				// method returns true even when nothing matched, because only an SQLException
				// yields false.
				db.execSQL("DELETE FROM " + TABLE_BOOK_MARK + " WHERE mgdCode = ? AND pCode = ?",
						new Object[] { spotId, publishId });
			} catch (final SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return true;
	}

	/**
	 * ブックマークの削除
	 * @param seq ブックマークの登録順番
	 * @return true：正常終了 false：異常終了
	 */
	public boolean deleteSeqIdBookmark(int seq) {

		SQLiteDatabase db = null;
		synchronized (LOCK) {
			try {
				db = this.getWritableDatabase();
				// Returns true whether or not a row with this seq existed.
				db.execSQL("DELETE FROM " + TABLE_BOOK_MARK + " WHERE seq = ?",
						new Object[] { seq});
			} catch (final SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		return true;
	}

	/**
	 * 指定したスポットがブックマークとして登録されているか確認する
	 * @param spotId スポットID
	 * @param publishId 雑誌ID
	 * @return 確認結果
	 */
	public boolean isExistsBookmark(int spotId, String publishId) {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		synchronized (LOCK) {
			try {
				db = getReadableDatabase();
				// The spot id is passed as a string. SQLite applies the INTEGER column's affinity
				// in the comparison, so it still matches numeric mgdCode values.
				cursor = db.rawQuery("SELECT seq FROM " + TABLE_BOOK_MARK
						+ " WHERE mgdCode = ? AND pCode = ?",
						new String[] { String.valueOf(spotId), publishId });
				return cursor.getCount() > 0;

			} catch (final SQLException e) {
				e.printStackTrace();
				// A database error is reported the same way as "not bookmarked".
				return false;
			} finally {
				if (cursor != null) {
					cursor.close();
				}

				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
	}

	/**
	 * ブック一覧を取得する
	 * @param isbnCode 雑誌ID
	 * @param presentLL 緯度経度
	 * @param isResultNumber50 <br>true:50件に絞り込む <br> false:絞り込まない
	 * @return ブックマークのリスト
	 */
	public List<BookmarkVo> getBookmarkList(String isbnCode, PointD presentLL, boolean isResultNumber50) {

		List<BookmarkVo> list = new ArrayList<BookmarkVo>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);
		synchronized (LOCK) {
			try {
				db = getReadableDatabase();

				// Rows are filtered by magazine id only; ordering and limiting happen in Java
				// after distances are known.
				cursor = db.rawQuery("SELECT seq, pCode, mgdCode, gName," +
						"gLat,gLon, gBmCtg, gPhoto, date, gMemo " +
						"FROM " + TABLE_BOOK_MARK + " WHERE pCode = ?",
						new String[] { isbnCode });
				// On an empty result moveToFirst fails and isAfterLast is already true, so the
				// loop is skipped and an empty list is returned.
				cursor.moveToFirst();
				Coords coords = new Coords();
				while (!cursor.isAfterLast()) {
					BookmarkVo bookmarkVo = new BookmarkVo();
					bookmarkVo.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
					bookmarkVo.setMagazineId(cursor.getString(cursor.getColumnIndex("pCode")));
					bookmarkVo.setSpotId(cursor.getInt(cursor.getColumnIndex("mgdCode")));
					bookmarkVo.setSpotName(cursor.getString(cursor.getColumnIndex("gName")));
					bookmarkVo.setLatitude(cursor.getDouble(cursor.getColumnIndex("gLat")));
					bookmarkVo.setLongitude(cursor.getDouble(cursor.getColumnIndex("gLon")));
					bookmarkVo.setCategoryCode(cursor.getInt(cursor.getColumnIndex("gBmCtg")));
					bookmarkVo.setPhotoName(cursor.getString(cursor.getColumnIndex("gPhoto")));
					// If a stored date fails to parse, control jumps to the ParseException
					// handler. The rows built so far are returned without being sorted or cut to
					// 50.
					bookmarkVo.setAddDate(sdf.parse(cursor.getString(cursor.getColumnIndex("date"))));
					bookmarkVo.setMemo(cursor.getString(cursor.getColumnIndex("gMemo")));

					// The distance from Coords.calcDistance is truncated to an int before it is
					// stored on the VO, and the comparator orders the list by that value.
					bookmarkVo.setDistance((int) coords.calcDistance(presentLL,new PointD(bookmarkVo.getLatitude(), bookmarkVo.getLongitude())));
					list.add(bookmarkVo);
					cursor.moveToNext();
				}

				// 距離順にソートを行う
				Collections.sort(list, new BookmarkDistanceComparator());

				// 距離順にソートした後に最大５０件に絞り込みを行う
				if (isResultNumber50) {
					// Entries are removed from the end after sorting, so the first 50 remain. For
					// example, 73 rows give i from 73 down to 51, removing indexes 72 through 50.
					// Lists of 50 or fewer are left unchanged.
					for (int i = list.size(); i > 50; i--) {
						list.remove(i - 1);
					}
				}

			} catch (final SQLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return list;
		}
	}

	/**
	 * ブック情報を１件取得する
	 * @param seq ブックマークの登録順番
	 * @return ブックマークのVO
	 */
	public BookmarkVo getOneBookmarkList(int seq) {
		// The current position defaults to latitude 0, longitude 0, so the stored distance is
		// measured from that point.
		return getOneBookmarkList(seq, 0.0, 0.0);
	}

	/**
	 * ブック情報を１件取得する
	 * @param seq ブックマークの登録順番
	 * @param presentLatitude 現在地の緯度
	 * @param presentLongitude 現在地の経度
	 * @return ブックマークのVO
	 */
	public BookmarkVo getOneBookmarkList(int seq, double presentLatitude, double presentLongitude) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.JAPAN);

		BookmarkVo bookmarkVo = null;
		synchronized (LOCK) {
			try {
				db = getReadableDatabase();

				cursor = db.rawQuery("SELECT seq, pCode, mgdCode, gName," +
						"gLat,gLon, gBmCtg, gPhoto, date, gMemo " +
						"FROM " + TABLE_BOOK_MARK + " WHERE seq =" + seq, null);
				cursor.moveToFirst();
				Coords coords = new Coords();
				while (!cursor.isAfterLast()) {
					bookmarkVo = new BookmarkVo();
					bookmarkVo.setSeq(cursor.getInt(cursor.getColumnIndex("seq")));
					bookmarkVo.setMagazineId(cursor.getString(cursor.getColumnIndex("pCode")));
					bookmarkVo.setSpotId(cursor.getInt(cursor.getColumnIndex("mgdCode")));
					bookmarkVo.setSpotName(cursor.getString(cursor.getColumnIndex("gName")));
					bookmarkVo.setLatitude(cursor.getDouble(cursor.getColumnIndex("gLat")));
					bookmarkVo.setLongitude(cursor.getDouble(cursor.getColumnIndex("gLon")));
					bookmarkVo.setCategoryCode(cursor.getInt(cursor.getColumnIndex("gBmCtg")));
					bookmarkVo.setPhotoName(cursor.getString(cursor.getColumnIndex("gPhoto")));
					bookmarkVo.setAddDate(sdf.parse(cursor.getString(cursor.getColumnIndex("date"))));
					bookmarkVo.setMemo(cursor.getString(cursor.getColumnIndex("gMemo")));

					bookmarkVo.setDistance((int) coords.calcDistance(new PointD(presentLatitude,presentLongitude),new PointD(bookmarkVo.getLatitude(), bookmarkVo.getLongitude())));
					cursor.moveToNext();
				}
			} catch (final SQLException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return bookmarkVo;
		}
	}


	/**
	 * 指定したテーブルが存在するかを確認する
	 * @param tableName テーブル名
	 * @return true:存在する false:存在しない →trueの場合だけ使えばよい
	 */
	private boolean isExistsTable(SQLiteDatabase readableDb, String tableName) {

		boolean isExists = false;

		synchronized (LOCK) {
			try {

				// This uses the database handed in by onUpgrade rather than calling
				// getReadableDatabase, because opening through the helper while it is upgrading
				// throws a recursive-call IllegalStateException. The LOCK taken here is already
				// held by the calling method, and Java monitors are reentrant, so this does not
				// block.
				String sql = "SELECT COUNT(*) AS COUNT FROM sqlite_master "
						+ "WHERE type = 'table' AND name = ?";
				Cursor cursor = readableDb.rawQuery(sql, new String[] { tableName });

				cursor.moveToFirst();
				// COUNT(*) always returns exactly one row, so moveToFirst succeeds; the value is
				// read through the alias COUNT.
				int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
				cursor.close();

				if (count > 0) {
					isExists = true;
				}

			} catch (final SQLException e) {
				// An SQL error is reported as "table absent", which leads onUpgrade to attempt the
				// CREATE anyway.
				e.printStackTrace();
			}
		}
		return isExists;
	}

	/**
	 * Stringにnullが登録できないので、nullまたは空文字のときはbindNullする。
	 * @param statement ステートメント
	 * @param index Index
	 * @param text text
	 */
	private void bindStringForStatement(SQLiteStatement statement, int index, String text) {
		if (TextUtils.isEmpty(text)) {
			statement.bindNull(index);
		} else {
			statement.bindString(index, text);
		}
	}

	/**
	 * クーポン履歴を登録する
	 * @param vo クーポンVO
	 * @param publishId 雑誌ID
	 * @return true：成功 false：失敗
	 */
	public boolean addCouponHistory(CouponVo vo, String publishId) {

		SQLiteDatabase db = null;
		long id;
		SQLiteStatement statement = null;
		synchronized (LOCK) {
			try {
				// This formatter uses the default locale, unlike the Locale.JAPAN formatters used
				// for bookmarks.
				SimpleDateFormat formatter = new SimpleDateFormat(DATE_PATTERN);
				db = getWritableDatabase();
				statement = db.compileStatement("INSERT INTO " + TABLE_COUPON_HISTORY + " (pCode, mgdCode, Cpid, date, sendflg) VALUES (?, ?, ?, ?, ?)");
				statement.bindString(1, publishId);
				statement.bindLong(2, vo.getSpotId());
				statement.bindLong(3, vo.getCouponId());
				// The timestamp is the moment of insertion, not a value taken from the coupon VO.
				statement.bindString(4, formatter.format(new Date()));
				// New history rows start unsent, which is the value getCouponHistoryList selects
				// on.
				statement.bindLong(5, COUPON_HISTORY_NOT_SEND);

				id = statement.executeInsert();
			} catch (final SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				if (statement != null) {
					statement.clearBindings();
					statement.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
		}
		// id is assigned on every path that reaches here, because the catch returns early. A
		// positive row id means the insert succeeded.
		return id > 0;
	}

	/**
	 * クーポン履歴の送信済フラグを更新する
	 * @param sentNo クーポン履歴Noのリスト
	 * @return true：成功 false：失敗
	 */
	public boolean updateSentHistories(int[] sentNo) {

		SQLiteDatabase db =null;
		synchronized (LOCK) {
			try {
				db = getWritableDatabase();
				// All flag updates commit together. An exception partway through skips
				// setTransactionSuccessful, so endTransaction rolls back every earlier update in
				// the loop.
				db.beginTransaction();
				// An empty array commits nothing and returns true. Numbers with no matching row
				// match no rows and do not cause failure.
				for (int no : sentNo) {
					db.execSQL("UPDATE " + TABLE_COUPON_HISTORY + " SET sendflg = ?" + " WHERE no = ?",
							new Object[] { COUPON_HISTORY_ALREADY_SENT, no });
				}

				db.setTransactionSuccessful();
			} catch (final SQLException e) {
				e.printStackTrace();
				return false;
			} finally {
				// endTransaction must run before close so the transaction is either committed or
				// rolled back. A null db means getWritableDatabase failed before any transaction
				// began.
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
		return true;
	}

	/**
	 * 送信待ちのクーポン履歴リストを取得する
	 * @return 送信待ちのクーポン履歴リスト
	 */
	public List<CouponHistoryVo> getCouponHistoryList() {

		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<CouponHistoryVo> couponHistoryList = new ArrayList<CouponHistoryVo>();
		synchronized (LOCK) {
			try {
				db = getReadableDatabase();
				String sql = "SELECT no, pCode, mgdCode, Cpid, date FROM " + TABLE_COUPON_HISTORY + " WHERE sendflg = ?";
				// The flag is bound as the string "0", and the INTEGER column's affinity makes it
				// match stored 0 values.
				cursor = db.rawQuery(sql, new String[] { String.valueOf(COUPON_HISTORY_NOT_SEND) });
				cursor.moveToFirst();
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN);
				while (!cursor.isAfterLast()) {
					CouponHistoryVo couponHistoryVo = new CouponHistoryVo();
					couponHistoryVo.setNo(cursor.getInt(cursor.getColumnIndex("no")));
					couponHistoryVo.setPublishId(cursor.getString(cursor.getColumnIndex("pCode")));
					couponHistoryVo.setSpotId(cursor.getInt(cursor.getColumnIndex("mgdCode")));
					couponHistoryVo.setCouponId(cursor.getInt(cursor.getColumnIndex("Cpid")));
					// A row whose date cannot be parsed is still returned, just with its date left
					// unset.
					try {
						couponHistoryVo.setDate(sdf.parse(cursor.getString(cursor.getColumnIndex("date"))));
					} catch (ParseException e) {
						e.printStackTrace();
					}
					couponHistoryList.add(couponHistoryVo);
					cursor.moveToNext();
				}
				// Returning from inside the try still runs the finally block, so the cursor and
				// database are closed.
				return couponHistoryList;
			} catch (final SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null) {
					db.close();
				}
			}
		}
		// Reached only after an SQLException, so callers receive null on a database error but an
		// empty list when nothing is waiting to be sent.
		return null;
	}
}
