/*
 * Stores and reads the user's favourite albums in favoriteTable through the db handle inherited
 * from FavoriteDao, keyed by productId. Insertion first asks selectFavorite whether the album is
 * present, so a saved album is never written twice. The full listing maps rows to TSaveRecordData
 * by column position. Each query opens a Cursor and closes it before returning.
 */
package com.elmevia.hxzts.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elmevia.hxzts.data.TSaveRecordData;
import com.elmevia.hxzts.database.FavoriteDao;
import com.elmevia.hxzts.logic.TagUtil;

/**
 * 这个类是收藏列表的数据库操作类
 */
public class FavoriteDaoImpl extends FavoriteDao {
	/**
	 * Log tag from TagUtil, used by the lifecycle log lines below.
	 */
	static final String Tag = TagUtil.getTag(FavoriteDaoImpl.class);

	public FavoriteDaoImpl(Context context) {
		super(context);
	}

	/**
	 * Only logs, then leaves table creation to the superclass; onUpgrade follows the same pattern.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "FavoriteDaoImpl onCreate...");
		super.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "FavoriteDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 获取收藏表的记录数
	 * 
	 * @return 记录数
	 */
	@Override
	public int getFavoriteCount() {
		String sql = "select count(1) from favoriteTable";
		Cursor cursor = db.rawQuery(sql, null);
		// count(1) yields exactly one row even on an empty table, so the getCount check only
		// matters if the cursor is empty, and count then stays 0.
		cursor.moveToFirst();
		int count = 0;
		if (cursor.getCount() != 0) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 查找专辑 in the database file
	 * 
	 * @param albumId
	 *            专辑ID
	 * @return true, 如果已收藏
	 */
	@Override
	public boolean selectFavorite(String albumId) {
		boolean b;
		String sql = "SELECT * FROM favoriteTable WHERE productId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(albumId) });
		// Any matching row counts as favourited; the row contents are never read.
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

	/**
	 * 插入专辑到数据库，已收藏时不插入
	 * 
	 * @param alBumData
	 *            专辑数据类
	 */
	@Override
	public void insertFavorite(TSaveRecordData alBumData) {
		String sql = "replace into favoriteTable ( productId , productName , status , coverName ) values (?,?,?,?)";
		Object[] obj = { alBumData.bookId, alBumData.bookname,
				alBumData.status, alBumData.url };
		// Because of this check, an album already saved keeps its old name, status and cover, and
		// the REPLACE only runs for a productId not yet in the table.
		if (!selectFavorite(alBumData.bookId))
			db.execSQL(sql, obj);
	}

	/**
	 * 在数据库文件中删除专辑
	 * 
	 * @param albumId
	 *            专辑ID
	 */
	@Override
	public void deleteFavorite(String albumId) {
		String str = "DELETE FROM favoriteTable WHERE productId = ?";
		// Removes every row with that productId.
		db.execSQL(str, new Object[] { albumId });
	}

	/**
	 * delete all favorite from the database file
	 */
	@Override
	public void deleteFavorite() {
		String str = "DELETE FROM favoriteTable";
		db.execSQL(str);
	}

	/**
	 * 查询所有收藏的专辑
	 * 
	 * @return 收藏列表
	 */
	@Override
	public TSaveRecordData[] selectFavoriteRow() {
		String sql = "SELECT * FROM favoriteTable";
		Cursor cursor = db.rawQuery(sql, null);
		int numRows = cursor.getCount();
		// Columns are read by position, not by name: index 1 becomes bookname, 2 bookId, 3 url and
		// 4 status, so this relies on the table's column order. An empty table gives numRows 0 and
		// a zero-length array.
		cursor.moveToFirst();
		TSaveRecordData[] savelist = new TSaveRecordData[numRows];
		for (int i = 0; i < numRows; i++) {
			TSaveRecordData row = new TSaveRecordData();
			row.bookname = cursor.getString(1);
			row.bookId = cursor.getString(2);
			row.url = cursor.getString(3);
			row.status = cursor.getString(4);
			savelist[i] = row;
			cursor.moveToNext();
		}
		cursor.close();
		return savelist;
	}

}
