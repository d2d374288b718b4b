/*
 * Stores and queries download records in the SQLite table downLoadTable through the db handle from
 * DownLoadRecordDao. The exist, selectOne and selectList helpers run a bound query, turn each row
 * into a TDownloadRecordData through getRecord, and close the cursor before returning. Writes go
 * through execSQL with bound arguments. A fileId can have a single-episode row (allkind 1) and a
 * whole-book row (allkind 2) at once, so most updates match on both fileId and allkind. Whole-book
 * downloads move forward one episode at a time: finishing an episode queues a waiting row for its
 * nextFileId.
 */
package com.elmevia.hxzts.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.database.DownLoadRecordDao;
import com.elmevia.hxzts.logic.TagUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个类是下载列表的数据库操作类
 * allkind: 1单集 2全本; downState: 0未完成 1已完成; iconState: 1下载中 2暂停 3等待 4完成
 */
public class DownLoadRecordDaoImpl extends DownLoadRecordDao {
	/**
	 * Log tag shared by the onCreate and onUpgrade messages.
	 */
	static final String Tag = TagUtil.getTag(DownLoadRecordDaoImpl.class);

	public DownLoadRecordDaoImpl(Context context) {
		super(context);
	}

	/**
	 * Only logs, then leaves table creation to the parent class.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "DownLoadRecordDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "DownLoadRecordDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 查询是否有满足条件的记录
	 */
	private boolean exist(String sql, String[] args) {
		// True as soon as the query returns at least one row; the cursor is closed before
		// returning.
		Cursor cursor = db.rawQuery(sql, args);
		boolean b = cursor.getCount() > 0;
		cursor.close();
		return b;
	}

	/**
	 * 该书有下载记录
	 */
	@Override
	public boolean exsitDownLoaderRecordPId(String pId) {
		// Matches rows of either kind and in any state, so a book whose downloads are all
		// unfinished still counts.
		return exist("SELECT _id FROM downLoadTable WHERE productId = ?",
				new String[] { String.valueOf(pId) });
	}

	/**
	 * 该书已加入全本下载
	 */
	@Override
	public boolean existDownLoderRecordAllBookID(String bookId) {
		return exist("SELECT _id FROM downLoadTable WHERE productId = ? AND allkind = 2",
				new String[] { String.valueOf(bookId) });
	}

	/**
	 * 该音频已作为单集下载完成
	 */
	@Override
	public boolean existDownLoderRecordSingle(String fileId) {
		return exist("SELECT _id FROM downLoadTable WHERE fileId = ? AND allkind = 1 AND downState = 1",
				new String[] { String.valueOf(fileId) });
	}

	/**
	 * 该音频有全本下载的记录
	 */
	@Override
	public boolean existDownLoderRecordAllFileID(String fileId) {
		return exist("SELECT _id FROM downLoadTable WHERE fileId = ? AND allkind = 2",
				new String[] { String.valueOf(fileId) });
	}

	/**
	 * 该音频有下载记录
	 */
	@Override
	public boolean existDownLoderRecord(String fileId) {
		return exist("SELECT _id FROM downLoadTable WHERE fileId = ?",
				new String[] { String.valueOf(fileId) });
	}

	/**
	 * 插入下载记录，新记录为等待状态
	 */
	@Override
	public void insertDownloadRecord(TDownloadRecordData data) {
		// The values in ob must stay in the same order as this column list.
		String sql = "INSERT INTO downLoadTable (productId,productName,volumenum,allkind,fileName,fileId,authorName,alltime,downAllData,downData,iconState,downState,nextFileId,coverurl,downPath)VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, 3, ?, ?, ?, ?)";
		// The record's own iconState is not stored: the SQL writes the literal 3, so each new row
		// starts as waiting.
		Object[] ob = { data.bookId, data.bookname, data.volumenum, data.all,
				data.filename, data.fileId, data.author, data.alltime,
				data.filesize, data.downsize, data.status, data.nextFileId,
				data.coverurl, data.url };
		db.execSQL(sql, ob);
	}

	@Override
	public void upDateDownLoad(String fileId, int state, double loadSize, int isAll) {
		// Only the row of kind isAll is changed; a row of the other kind with the same fileId
		// keeps its progress.
		String sql = "UPDATE downLoadTable SET downState = ?, downData = ? WHERE fileId = ? AND allkind = ?";
		db.execSQL(sql, new Object[] { state, loadSize, fileId, isAll });
	}

	@Override
	public void upDateDownLoad(String fileId, int state, double loadSize, int isAll,
			int iconState, String coverUrl, String nextFileId) {
		// Besides the state and progress, this overload also writes the icon state, cover and next
		// episode of the matching row.
		String sql = "UPDATE downLoadTable SET downState = ?, downData = ?, iconState = ?, coverurl = ?, nextFileId = ? WHERE fileId = ? AND allkind = ?";
		db.execSQL(sql, new Object[] { state, loadSize, iconState, coverUrl,
				nextFileId, fileId, isAll });
	}

	/**
	 * 按记录的fileId和allkind更新下载进度和状态
	 */
	private void update(TDownloadRecordData data, int all) {
		// Book id, name, volume, cover, kind and offLineCurrent are left as they are; the record's
		// own all field only selects the row.
		String sql = "UPDATE downLoadTable SET fileName = ?, alltime = ?, downAllData = ?, downData = ?, iconState = ?, downState = ?, nextFileId = ?, downPath = ? WHERE fileId = ? AND allkind = ?";
		Object[] ob = { data.filename, data.alltime, data.filesize,
				data.downsize, data.iconState, data.status, data.nextFileId,
				data.url, data.fileId, all };
		db.execSQL(sql, ob);
	}

	@Override
	public void upDateDownLoad(TDownloadRecordData data) {
		// Uses the record's own kind, while the two methods below force kind 1 or 2 whatever
		// data.all holds.
		update(data, data.all);
	}

	@Override
	public void upDateDownLoadSingle(TDownloadRecordData lastData) {
		update(lastData, 1);
	}

	@Override
	public void upDateDownLoadAll(TDownloadRecordData lastData) {
		update(lastData, 2);
	}

	/**
	 * 全本中的一集下载完成：保存该集，再为下一集插入等待中的记录，与下载队列一致
	 */
	@Override
	public void finishUpDateDownLoadAll(TDownloadRecordData lastData) {
		// The finished episode is saved before the next one is queued.
		update(lastData, 2);
		String next = lastData.nextFileId;
		// "0" or an empty id means the book has no next episode; "null" is the placeholder of a
		// new whole-book record.
		if (!TextUtils.isEmpty(next) && !next.equals("0") && !next.equals("null")
				&& !existDownLoderRecordAllFileID(next)) {
			// The queued row copies the book fields from lastData and starts empty: no name or
			// path, size '0', progress 0, icon 3 (waiting), downState 0. For example, a finished
			// episode whose nextFileId is "57" inserts a waiting whole-book row for 57 unless one
			// already exists, so repeated calls add no duplicate.
			String sql = "INSERT INTO downLoadTable (productId,productName,volumenum,allkind,fileName,fileId,authorName,alltime,downAllData,downData,iconState,downState,nextFileId,coverurl,downPath)VALUES(?, ?, ?, 2, '', ?, ?, '', '0', 0, 3, 0, 'null', ?, '')";
			db.execSQL(sql, new Object[] { lastData.bookId, lastData.bookname,
					lastData.volumenum, next, lastData.author, lastData.coverurl });
		}
	}

	@Override
	public void deleteDownLoderFile(String fileId) {
		// Removes the audio's rows of both kinds, finished or not.
		String sql = "DELETE FROM downLoadTable WHERE fileId = ?";
		db.execSQL(sql, new Object[] { fileId });
	}

	/**
	 * 删除该书所有已下载完成的记录
	 */
	@Override
	public void deleteDownLoderByPid(String pId) {
		String sql = "DELETE FROM downLoadTable WHERE productId = ? AND downState = 1";
		db.execSQL(sql, new Object[] { pId });
	}

	/**
	 * 取消全本下载：该书的全本记录改为单集记录
	 */
	@Override
	public void updateDownLoderByPid(String pId) {
		// After this, existDownLoderRecordAllBookID returns false for the book, and the rows stay
		// in the table as single-episode rows.
		String sql = "UPDATE downLoadTable SET allkind = 1 WHERE productId = ? AND allkind = 2";
		db.execSQL(sql, new Object[] { pId });
	}

	/**
	 * 删除该音频未完成的全本记录
	 */
	@Override
	public void deleteDownLoderAllUnFinish(String fileId) {
		String sql = "DELETE FROM downLoadTable WHERE fileId = ? AND allkind = 2 AND downState = 0";
		db.execSQL(sql, new Object[] { fileId });
	}

	/**
	 * 读取当前行
	 */
	private TDownloadRecordData getRecord(Cursor cursor) {
		// Columns are looked up by name, so this works for SELECT * and for the grouped query that
		// adds a num column. Size is read as a float and progress as an int.
		TDownloadRecordData row = new TDownloadRecordData();
		row.bookId = cursor.getString(cursor.getColumnIndex("productId"));
		row.bookname = cursor.getString(cursor.getColumnIndex("productName"));
		row.volumenum = cursor.getString(cursor.getColumnIndex("volumenum"));
		row.all = cursor.getInt(cursor.getColumnIndex("allkind"));
		row.filename = cursor.getString(cursor.getColumnIndex("fileName"));
		row.fileId = cursor.getString(cursor.getColumnIndex("fileId"));
		row.author = cursor.getString(cursor.getColumnIndex("authorName"));
		row.alltime = cursor.getString(cursor.getColumnIndex("alltime"));
		row.filesize = cursor.getFloat(cursor.getColumnIndex("downAllData"));
		row.downsize = cursor.getInt(cursor.getColumnIndex("downData"));
		row.iconState = cursor.getInt(cursor.getColumnIndex("iconState"));
		row.status = cursor.getInt(cursor.getColumnIndex("downState"));
		row.nextFileId = cursor.getString(cursor.getColumnIndex("nextFileId"));
		row.coverurl = cursor.getString(cursor.getColumnIndex("coverurl"));
		row.url = cursor.getString(cursor.getColumnIndex("downPath"));
		row.offLineCurrent = cursor.getInt(cursor.getColumnIndex("offLineCurrent"));
		return row;
	}

	/**
	 * 第一条满足条件的记录，没有时返回字段为空的记录
	 */
	private TDownloadRecordData selectOne(String sql, String[] args) {
		// Only the first row is read, so with both kinds present for one fileId the result is
		// whichever row the query returns first.
		Cursor cursor = db.rawQuery(sql, args);
		TDownloadRecordData data;
		if (cursor.moveToFirst()) {
			data = getRecord(cursor);
		} else {
			// A default record has empty strings and zero numbers, so callers test a field such as
			// bookId instead of checking for null.
			data = new TDownloadRecordData();
		}
		cursor.close();
		return data;
	}

	/**
	 * 所有满足条件的记录，按插入顺序；没有时为空列表
	 */
	private List<TDownloadRecordData> selectList(String sql, String[] args) {
		// Queries without placeholders pass null as args. The list is empty, not null, when
		// nothing matches.
		Cursor cursor = db.rawQuery(sql, args);
		List<TDownloadRecordData> list = new ArrayList<TDownloadRecordData>();
		while (cursor.moveToNext()) {
			list.add(getRecord(cursor));
		}
		cursor.close();
		return list;
	}

	@Override
	public TDownloadRecordData selectDownloadRecordByFileId(String fileId) {
		return selectOne("SELECT * FROM downLoadTable WHERE fileId = ?",
				new String[] { String.valueOf(fileId) });
	}

	/**
	 * 已下载完成的音频记录，没有时bookId为空
	 */
	@Override
	public TDownloadRecordData selectDownloadedRecordByFileId(String fileId) {
		return selectOne("SELECT * FROM downLoadTable WHERE fileId = ? AND downState = 1",
				new String[] { String.valueOf(fileId) });
	}

	@Override
	public List<TDownloadRecordData> selectDownloadRecord() {
		return selectList("SELECT * FROM downLoadTable order by _id", null);
	}

	@Override
	public List<TDownloadRecordData> selectDownloadRecordFinished() {
		return selectList("SELECT * FROM downLoadTable WHERE downState = 1 order by _id", null);
	}

	@Override
	public List<TDownloadRecordData> selectDownloadRecordUnfinished() {
		return selectList("SELECT * FROM downLoadTable WHERE downState = 0 order by _id", null);
	}

	/**
	 * 该书已下载完成的记录，按集的顺序（音频id）排列
	 */
	@Override
	public List<TDownloadRecordData> selectDownloadRecordByPid(String pid) {
		// The cast sorts numerically: ids "9", "10", "11" come in that order, while text order
		// would put "10" and "11" before "9".
		return selectList("SELECT * FROM downLoadTable WHERE productId = ? AND downState = 1 order by CAST(fileId AS INTEGER)",
				new String[] { String.valueOf(pid) });
	}

	/**
	 * 已下载了部分数据的记录
	 */
	@Override
	public List<TDownloadRecordData> selectDownloadRecordDownSizeNotNull() {
		return selectList("SELECT * FROM downLoadTable WHERE downData > 0 order by _id", null);
	}

	/**
	 * 已下载的书，每本一条；volumenum为该书已下载完成的集数
	 */
	@Override
	public TDownloadRecordData[] selectDownloadBookRow() {
		// One row per book with at least one finished record, ordered by the book's oldest record.
		// For example, a book with three finished rows gets volumenum "3".
		String sql = "SELECT *, count(1) AS num FROM downLoadTable WHERE downState = 1 GROUP BY productId order by min(_id)";
		Cursor cursor = db.rawQuery(sql, null);
		// The array is sized from the cursor's row count before the loop, so every slot is filled.
		TDownloadRecordData[] rows = new TDownloadRecordData[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			rows[i] = getRecord(cursor);
			// Overwrites the volume read by getRecord with the finished-episode count from the
			// query.
			rows[i].volumenum = cursor.getString(cursor.getColumnIndex("num"));
		}
		cursor.close();
		return rows;
	}

	/**
	 * 该书已下载完成的音频
	 */
	@Override
	public TDownloadRecordData[] selectDownloadFileRow(String bookid) {
		// Same rows and order as selectDownloadRecordByPid, returned as an array.
		return selectDownloadRecordByPid(bookid).toArray(new TDownloadRecordData[0]);
	}

	/**
	 * 标记该书离线播放的当前集：该音频记为1，该书其他音频记为0
	 */
	@Override
	public void updateOffLineDownLoadRecord(String pId, String fileId) {
		// Every row of the book is cleared before the chosen audio is marked, so afterwards only
		// that audio's rows hold 1. Running the two updates in the other order would wipe the new
		// mark.
		String sql = "UPDATE downLoadTable SET offLineCurrent = 0 WHERE productId = ?";
		db.execSQL(sql, new Object[] { pId });
		String sql1 = "UPDATE downLoadTable SET offLineCurrent = 1 WHERE productId = ? AND fileId = ?";
		db.execSQL(sql1, new Object[] { pId, fileId });
	}

}
