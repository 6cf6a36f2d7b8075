/*
 * Reads the magazine master table from a SQLite file at a caller-given path and returns each
 * distinct magazine ID and name pair as a value object, ordered by the display-order column.
 */
package jp.dordetia.android.visittoyama.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

import jp.dordetia.android.visittoyama.sqlite.columns.MagazineMasterColumns;
import jp.dordetia.android.visittoyama.vo.MagazineMasterVo;

/**
 * マガジンの情報を管理するマスタDBクラス.
 */
public class MagazineMasterDb {

	private String mSqliteFilePath;

	/**
	 * コンストラクタ.
	 * @param filePath SQLiteのファイルパス
	 */
	public MagazineMasterDb(Context context, String filePath) {

		mSqliteFilePath = filePath;
	}

	/**
	 * マガジンリストを取得する.
	 * @return マガジンリスト
	 */
	public List<MagazineMasterVo> getMagazineList() {

		List<MagazineMasterVo> voList = new LinkedList<MagazineMasterVo>();
		SQLiteDatabase db = null;
		Cursor c = null;

		try {

			// The database is opened on each call and closed in the finally block. If the file
			// does not exist, an empty database is created and the query fails with a
			// SQLException, so the method returns an empty list.
			db = SQLiteDatabase.openOrCreateDatabase(mSqliteFilePath, null);

			StringBuilder query = new StringBuilder();
			query.append("SELECT DISTINCT ");
			query.append(MagazineMasterColumns.MM_ID + ", ");
			query.append(MagazineMasterColumns.MM_NAME + " ");
			query.append("FROM mst_magazine ");
			query.append("ORDER BY no ASC");
			c = db.rawQuery(query.toString(), null);

			// On an empty result moveToFirst leaves the cursor after the last row, so the loop
			// never runs and the list stays empty.
			c.moveToFirst();
			while (!c.isAfterLast()) {

				MagazineMasterVo vo = new MagazineMasterVo();
				vo.setMmId(c.getInt(c.getColumnIndex(MagazineMasterColumns.MM_ID)));
				vo.setMmName(c.getString(c.getColumnIndex(MagazineMasterColumns.MM_NAME)));
				voList.add(vo);

				c.moveToNext();
			}
		} catch (SQLException e) {
			// A SQL failure is only logged, and the caller receives whatever rows were collected
			// before it, possibly none.
			e.printStackTrace();
		} finally {
			if (null != c) {
				c.close();
			}
			if (null != db && db.isOpen()) {
				db.close();
			}
		}
		return voList;
	}
}
