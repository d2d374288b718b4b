/*
 * Keeps play history in playRecordTable: one row per played file, holding album, file, author,
 * position, duration, cover and volume fields, and maps rows to TPlayRecordData by column name.
 * insertPlayRecord calls selectPlayRecord and deletePlayRecord before writing, so saving a record
 * first removes all earlier rows of that album. The two single-record lookups return a
 * TPlayRecordData whose fields keep their defaults when nothing matches. The full listing returns
 * rows in descending _id order. Every cursor is closed before its method returns.
 */
package com.elmevia.hxzts.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.database.PlayListDao;
import com.elmevia.hxzts.logic.TagUtil;

/**
 * 这个类是播放列表的数据库操作类
 */
public class PlayListDaoImpl extends PlayListDao {
	/**
	 * Log tag for the lifecycle log lines.
	 */
	static final String Tag = TagUtil.getTag(PlayListDaoImpl.class);

	public PlayListDaoImpl(Context context) {
		super(context);
	}

	/**
	 * Only logs before leaving table creation to PlayListDao.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "PlayListDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "PlayListDaoImpl onUpgrade...");
		// BaseDao adds and fills playRecordTable's new columns with the other tables.
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 获取播放表的记录数
	 * 
	 * @return 记录数
	 */
	@Override
	public int getPlayCount() {
		String sql = "select count(1) from playRecordTable";
		Cursor cursor = db.rawQuery(sql, null);
		// A count query returns exactly one row, so the getCount check only keeps count at 0 if
		// the cursor comes back empty.
		cursor.moveToFirst();
		int count = 0;
		if (cursor.getCount() != 0) {
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
	 * 获取专辑最近的播放记录
	 * 
	 * @param albumId
	 *            专辑ID
	 * @return 播放记录, 不存在时字段为空
	 */
	@Override
	public TPlayRecordData getPlayRecord(String albumId) {
		// Descending _id order puts the row with the highest _id for this album first, and only
		// that first row is read below.
		String sql = "SELECT * FROM playRecordTable WHERE productId = ? order by _id desc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(albumId) });
		cursor.moveToFirst();
		// Created before the check so callers always get an object back, even when no row matches.
		TPlayRecordData playRecordData = new TPlayRecordData();
		if (cursor.getCount() != 0) {
			// getColumnIndex ties each field to a column name, so reading does not depend on the
			// table's column order.
			playRecordData.id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			playRecordData.bookId = cursor.getString(cursor
					.getColumnIndex("productId"));
			playRecordData.bookname = cursor.getString(cursor
					.getColumnIndex("productName"));
			playRecordData.author = cursor.getString(cursor
					.getColumnIndex("authorName"));
			playRecordData.fileId = cursor.getString(cursor
					.getColumnIndex("fileId"));
			playRecordData.filename = cursor.getString(cursor
					.getColumnIndex("fileName"));
			playRecordData.playtime = cursor.getString(cursor
					.getColumnIndex("playTime"));
			playRecordData.alltime = cursor.getString(cursor
					.getColumnIndex("alltime"));

			playRecordData.url = cursor.getString(cursor
					.getColumnIndex("coverName"));
			playRecordData.volumenum = cursor.getString(cursor
					.getColumnIndex("volumenum"));
		}
		cursor.close();
		return playRecordData;

	}

	/**
	 * 通过音频ID获取播放记录
	 * 
	 * @param fileId
	 *            音频ID
	 * @return 播放记录, 不存在时字段为空
	 */
	@Override
	public TPlayRecordData getPlayRecordByFileId(String fileId) {
		// There is no ORDER BY here, so if several rows share a fileId, which one comes first is
		// left to SQLite.
		String sql = "SELECT * FROM playRecordTable WHERE fileId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(fileId) });
		cursor.moveToFirst();
		TPlayRecordData playRecordData = new TPlayRecordData();
		if (cursor.getCount() != 0) {
			playRecordData.id = cursor.getInt(cursor
					.getColumnIndex("_id"));
			playRecordData.bookId = cursor.getString(cursor
					.getColumnIndex("productId"));
			playRecordData.bookname = cursor.getString(cursor
					.getColumnIndex("productName"));
			playRecordData.author = cursor.getString(cursor
					.getColumnIndex("authorName"));
			playRecordData.fileId = cursor.getString(cursor
					.getColumnIndex("fileId"));
			playRecordData.filename = cursor.getString(cursor
					.getColumnIndex("fileName"));
			playRecordData.playtime = cursor.getString(cursor
					.getColumnIndex("playTime"));
			playRecordData.alltime = cursor.getString(cursor
					.getColumnIndex("alltime"));
			playRecordData.url = cursor.getString(cursor
					.getColumnIndex("coverName"));
			playRecordData.volumenum = cursor.getString(cursor
					.getColumnIndex("volumenum"));
		}
		cursor.close();
		return playRecordData;

	}

	/**
	 * 将该音频的播放时间重置为0
	 * 
	 * @param fileID
	 *            音频ID
	 */
	@Override
	public void updatePlayRecordThePlaytime(String fileID) {
		// A null id skips the update; otherwise every row with that fileId gets playTime 0.
		if (fileID != null) {
			String sql = "UPDATE playRecordTable SET playTime = 0  WHERE fileId = ?";
			db.execSQL(sql, new Object[] { fileID });
		}

	}

	/**
	 * 查找播放 of which id in the database file
	 * 
	 * @param productId
	 *            专辑ID
	 * @return true, 如果 productId 是有效的，并且被播放; false, 如果没有播放.
	 */
	@Override
	public boolean selectPlayRecord(String productId) {
		// Matches on album id only; insertPlayRecord uses it to decide whether old rows must be
		// deleted first.
		String sql = "SELECT * FROM playRecordTable WHERE productId = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(productId) });
		boolean b;
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

	/**
	 * 在数据库文件中插入播放记录, 替换该专辑原有的记录
	 * 
	 * @param subFoctory
	 *            播放记录数据类
	 */
	@Override
	public void insertPlayRecord(TPlayRecordData subFoctory) {
		String str = "REPLACE INTO playRecordTable (productName,productId,fileName,fileId,authorName,alltime,playTime,coverName,volumenum)VALUES(?, ?, ?, ?, ? , ?, ?, ? ,?)";
		Object[] ob = { subFoctory.bookname, subFoctory.bookId,
				subFoctory.filename, subFoctory.fileId, subFoctory.author,
				subFoctory.alltime, subFoctory.playtime, subFoctory.url,
				subFoctory.volumenum };
		// Deleting the album's rows before the REPLACE leaves the album with only the row inserted
		// below.
		if (selectPlayRecord(subFoctory.bookId))
			deletePlayRecord(subFoctory.bookId);
		db.execSQL(str, ob);

		// Sets playTime to an empty string on rows of the same album whose fileId differs from the
		// one just saved.
		String sql = "UPDATE playRecordTable SET playTime = '' WHERE productId = ? AND NOT fileId = ?";
		db.execSQL(sql, new Object[] { subFoctory.bookId, subFoctory.fileId });
		System.out.println("insertPlayRecord");
	}

	/**
	 * 在数据库文件中删除专辑的播放记录
	 * 
	 * @param productId
	 *            专辑ID
	 */
	@Override
	public void deletePlayRecord(String productId) {
		// Removes every row of that album, whatever file it belongs to.
		String str = "DELETE FROM playRecordTable WHERE productId = ?";
		db.execSQL(str, new Object[] { productId });
	}

	/**
	 * 删除播放列表
	 */
	@Override
	public void deletePlayRecord() {
		// The no-argument overload empties the whole table.
		String str = "DELETE FROM playRecordTable";
		db.execSQL(str);
	}

	/**
	 * 查询所有播放记录, 按ID倒序
	 * 
	 * @return 播放记录列表
	 */
	@Override
	public TPlayRecordData[] selectPlayRecordRow() {
		// Rows come newest _id first; the array is sized from getCount, so an empty table yields a
		// zero-length array.
		String sql = "SELECT * FROM playRecordTable order by _id desc";
		Cursor cursor = db.rawQuery(sql, null);
		int numRows = cursor.getCount();
		cursor.moveToFirst();
		TPlayRecordData[] palyList = new TPlayRecordData[numRows];
		for (int i = 0; i < numRows; i++) {
			TPlayRecordData row = new TPlayRecordData();
			row.id = cursor.getInt(cursor.getColumnIndex("_id"));
			row.bookId = cursor.getString(cursor
					.getColumnIndex("productId"));
			row.bookname = cursor.getString(cursor
					.getColumnIndex("productName"));
			row.author = cursor.getString(cursor
					.getColumnIndex("authorName"));
			row.fileId = cursor.getString(cursor
					.getColumnIndex("fileId"));
			row.filename = cursor.getString(cursor
					.getColumnIndex("fileName"));
			row.playtime = cursor.getString(cursor
					.getColumnIndex("playTime"));
			row.alltime = cursor.getString(cursor
					.getColumnIndex("alltime"));

			row.url = cursor.getString(cursor
					.getColumnIndex("coverName"));
			row.volumenum = cursor.getString(cursor
					.getColumnIndex("volumenum"));

			palyList[i] = row;
			// Advancing at the end of each pass keeps index i and the cursor position in step.
			cursor.moveToNext();
		}
		cursor.close();
		return palyList;
	}

}
