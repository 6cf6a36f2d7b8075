/*
 * Reads and writes the tbl_guide_list table in the app's SQLite file. Every method opens a new
 * connection by path and closes it before it returns. onCreate and onUpgrade do nothing, so the
 * table must already exist in the file at mDbPath. Each data method runs inside one static lock
 * shared by all instances, which serialises access across helpers. The list and item readers call
 * isExistsDownloadMap while they hold that lock, which works because Java monitors are reentrant.
 * A guide counts as downloaded only when its row exists and a file named by its pCode is present
 * in both app file directories. SQL failures are logged and reported through return values, not
 * thrown.
 */
package jp.dordetia.android.visittoyama.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.format.DateFormat;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import jp.dordetia.android.visittoyama.vo.MapDownloadInfoVo;
import jp.dordetia.android.visittoyama.vo.RegistPublishItem;

/**
 * SQLiteHelper
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/** データベースアクセスロックオブジェクト */
	private static final Object LOCK = new Object();

	/** データベースバージョン */
	private static final int VERSION = 1;

	/** DBパス */
	private String mDbPath;

	/** コンテキスト */
	private Context mContext;

	/**
	 * コンストラクタ
	 *
	 * @param context
	 *            コンテキスト
	 */
	public DatabaseHelper(final Context context) {
		super(context, "us.sqlite", null, VERSION);
		mContext = context;
		// The name passed to the superclass and this path point to the same file, so they must
		// change together. The methods open this path directly instead of using the helper's own
		// open calls.
		mDbPath = context.getDatabasePath("us.sqlite").getAbsolutePath();
	}

	/**
	 * onCreate
	 *
	 * @param db
	 *            database
	 */
	@Override
	public void onCreate(final SQLiteDatabase db) {

	}

	/**
	 * onUpgrade
	 *
	 * @param db
	 *            database
	 * @param oldVersion
	 *            oldVersion
	 * @param newVersion
	 *            newVersion
	 */
	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}

	/**
     * 発行物リスト取得
	 * @return 発行物リスト
	 */
	public List<RegistPublishItem> getPublishList() {
		synchronized (LOCK) {
			List<RegistPublishItem> list = new ArrayList<RegistPublishItem>();
			SQLiteDatabase db = null;
            Cursor cursor = null;
			try {
				db = SQLiteDatabase.openDatabase(mDbPath, null, SQLiteDatabase.OPEN_READONLY);
                cursor = db.rawQuery("SELECT * FROM tbl_guide_list ORDER BY date desc", null);
				// If the table is empty, moveToFirst leaves the cursor after the last row, so the
				// loop builds no items and an empty list is returned.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
                    RegistPublishItem item = new RegistPublishItem();
                    item.setPublishId(cursor.getString(cursor.getColumnIndex("pCode")));
                    item.setPublishName(cursor.getString(cursor.getColumnIndex("guide")));
                    item.setEdate(cursor.getString(cursor.getColumnIndex("date")));
                    item.setPublishTypeName(cursor.getString(cursor.getColumnIndex("series")));
                    // Every listed guide is marked downloadable, whatever its row contains.
                    item.setDownloadMapEnabled(true);
                    item.setVersion(cursor.getString(cursor.getColumnIndex("ver")));
                    // Opens a second read-only connection while this cursor is still open, and
                    // re-enters LOCK on the same thread.
                    item.setDownloaded(isExistsDownloadMap(item.getPublishId()));

                    list.add(item);
					cursor.moveToNext();
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
                    cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}

			// After an SQLite error, the rows read before the failure are still returned.
			return list;
		}
	}

	/**
	 * idから登録済みデータを一つ取得して返す
	 * @param id
	 * @return 登録済データ
	 */
	public RegistPublishItem getPublishItem(String id){
		synchronized (LOCK) {
			RegistPublishItem item = null;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			try {
				db = SQLiteDatabase.openDatabase(mDbPath, null,	SQLiteDatabase.OPEN_READONLY);
				cursor = db.rawQuery("SELECT * FROM tbl_guide_list WHERE pCode = ?", new String[]{id});
				// Zero matching rows and several matching rows both give null, so a duplicated
				// pCode reads as missing.
				if(cursor.getCount() != 1){
					return item;
				}
				cursor.moveToFirst();
                item = new RegistPublishItem();
                item.setPublishId(cursor.getString(cursor.getColumnIndex("pCode")));
                item.setPublishName(cursor.getString(cursor.getColumnIndex("guide")));
                item.setEdate(cursor.getString(cursor.getColumnIndex("date")));
                item.setPublishTypeName(cursor.getString(cursor.getColumnIndex("series")));
                item.setDownloadMapEnabled(true);
                item.setVersion(cursor.getString(cursor.getColumnIndex("ver")));
                item.setDownloaded(isExistsDownloadMap(item.getPublishId()));

			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}
			return item;
		}
	}

	/**
	 * IDを元に地図ファイルがダウンロードされているかチェックする
     * 地図が登録済みかつ、外部フォルダと内部フォルダの両方に地図ファイルが存在すれば準備完了と判断する。
	 * @param id
	 * @return 地図ファイルが存在すればtrue
	 */
	public boolean isExistsDownloadMap(String id){
		synchronized (LOCK) {
			boolean isExists = false;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			// 登録データが存在して、実際に地図ファイルがダウンロード済みかチェック
			try {
				db = SQLiteDatabase.openDatabase(mDbPath, null, SQLiteDatabase.OPEN_READONLY);
				cursor = db.rawQuery("SELECT pCode FROM tbl_guide_list WHERE pCode = ?", new String[]{id});
				// A missing row returns false without checking the file system, even if the map
				// files exist.
				if (cursor.getCount() != 1) {
					return isExists;
				}
			} catch (SQLiteException e) {
				e.printStackTrace();
				return isExists;
			} finally {
				if (cursor != null) {
					cursor.close();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}

            // 両方の地図がダウンロードが終わっていてはじめてOKということにする。
			File externalFile = new File(mContext.getExternalFilesDir(null), id);
            File internalFile = new File(mContext.getFilesDir(), id);

            // For example, a file that exists only in the internal directory gives false.
            if (externalFile.exists() && internalFile.exists()) {
                isExists = true;
			}

			return isExists;
		}
	}

	/**
	 * マガジンデータを削除
	 * @param id
	 * @return 成功時はtrue
	 */
	public boolean deleteMagazine(String id) {
		synchronized (LOCK) {

			// Starts as true, so deleting a pCode that has no row still reports success.
			boolean isSuccess = true;
			SQLiteDatabase db = null;

			try {
				db = SQLiteDatabase.openDatabase(mDbPath, null,	SQLiteDatabase.OPEN_READWRITE);
				db.beginTransaction();

                db.execSQL("DELETE FROM tbl_guide_list WHERE pCode = ?", new String[] {id});

				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				isSuccess = false;
			} finally {
				if (db != null) {
					// Ending the transaction without setTransactionSuccessful having run rolls the
					// delete back.
					db.endTransaction();
				}
				if (db != null && db.isOpen()) {
					db.close();
				}
			}

			return isSuccess;
		}
	}

	/**
	 * 発行物を登録
	 * 既存データの場合は上書き、新規の場合は追加。
	 * 
	 * @param item
	 * @return 成否
	 */
	public boolean registPublishData(MapDownloadInfoVo item) {

		synchronized (LOCK) {
			boolean isSuccess = true;
			SQLiteDatabase db = null;
			Cursor cursor = null;
			SQLiteStatement statement = null;
			try {
				db = SQLiteDatabase.openDatabase(mDbPath, null,	SQLiteDatabase.OPEN_READWRITE);
				db.beginTransaction();

				// The lookup runs inside the write transaction and under LOCK, so choosing between
				// update and insert and doing the write happen as one unit.
				cursor = db.rawQuery("SELECT * FROM tbl_guide_list WHERE pCode = ?", new String[] { item.getPublishId() });
				// Exactly one match updates the row. No match, or more than one, inserts a new
				// row.
				if (cursor.getCount() == 1) {
					// The date is written only on update; an inserted row leaves date to the
					// table's default.
					// Written as the table default CURRENT_TIMESTAMP writes it (UTC), so ORDER BY date sorts both alike.
					String date = DateFormat.format("yyyy-MM-dd HH:mm:ss", Calendar.getInstance(TimeZone.getTimeZone("UTC"))).toString();
					statement = db.compileStatement("UPDATE tbl_guide_list SET guide = ?, series = ?, ver = ?, date = ? WHERE pCode = ?");
					statement.bindString(1, item.getPublishName());
					statement.bindString(2, item.getSeries());
					statement.bindString(3, item.getVersion());
					statement.bindString(4, date);
					statement.bindString(5, item.getPublishId());
					statement.execute();
				} else {
					// The insert binds its columns in a different order from the update (ver
					// before series), so the placeholder indexes must follow this column list.
					statement = db.compileStatement("INSERT INTO tbl_guide_list (pCode, guide, ver, series) VALUES (?,?,?,?)");
					statement.bindString(1, item.getPublishId());
					statement.bindString(2, item.getPublishName());
					statement.bindString(3, item.getVersion());
					statement.bindString(4, item.getSeries());

					statement.executeInsert();
				}

				db.setTransactionSuccessful();
			} catch (SQLException e) {
				e.printStackTrace();
				isSuccess = false;
			} finally {
				if (db != null) {
					// Commits only if setTransactionSuccessful ran; otherwise any partial write is
					// rolled back. This runs before the statement and connection are closed.
					db.endTransaction();
				}
				if (cursor != null) {
					cursor.close();
				}
				if (statement != null) {
					statement.close();
				}

				if (db != null && db.isOpen()) {
					db.close();
				}
			}

			return isSuccess;
		}
	}

	/**
	 * ガイドデータをすべて削除
	 */
	public void deleteAllPublishData() {
		synchronized (LOCK) {
			try {
				// Runs outside a transaction. A failure is only logged, and the caller gets no
				// result.
				SQLiteDatabase db = SQLiteDatabase.openDatabase(mDbPath, null, SQLiteDatabase.OPEN_READWRITE);
                db.execSQL("DELETE FROM tbl_guide_list");
                db.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}

	}
}
