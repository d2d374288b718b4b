/*
 * Abstract contract for the download-record table; DBAdapter reaches it through DaoFactory.
 * Because it extends BaseDao, each instance opens the database in its constructor and relies on
 * the table layout and migrations defined there, including the columns that upGradeDownLoad adds
 * to older files.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

import com.elmevia.hxzts.data.TDownloadRecordData;

import java.util.List;

public abstract class DownLoadRecordDao extends BaseDao {

	/**
	 * super(context) opens the fixed database file at VERSION before any abstract method can run.
	 */
	public DownLoadRecordDao(Context context) {
		super(context);
	}

	public abstract boolean exsitDownLoaderRecordPId(String pId);

	public abstract boolean existDownLoderRecordAllBookID(String bookId);

	public abstract boolean existDownLoderRecordSingle(String fileId);

	public abstract boolean existDownLoderRecordAllFileID(String fileId);

	public abstract boolean existDownLoderRecord(String fileId);

	public abstract void insertDownloadRecord(TDownloadRecordData data);

	/**
	 * The four-argument form; DBAdapter exposes this one, the seven-argument one and the
	 * record-based overload under the same name.
	 */
	public abstract void upDateDownLoad(String fileId, int state,
			double loadSize, int isAll);

	/**
	 * DBAdapter passes its url argument into coverUrl and forwards every other argument unchanged.
	 */
	public abstract void upDateDownLoad(String fileId, int state,
			double loadSize, int isAll, int iconState, String coverUrl,
			String nextFileId);

	public abstract void upDateDownLoad(TDownloadRecordData data);

	public abstract void upDateDownLoadSingle(TDownloadRecordData lastData);

	public abstract void upDateDownLoadAll(TDownloadRecordData lastData);

	public abstract void finishUpDateDownLoadAll(TDownloadRecordData lastData);

	public abstract void deleteDownLoderFile(String fileId);

	public abstract void deleteDownLoderByPid(String pId);

	public abstract void updateDownLoderByPid(String pId);

	public abstract void deleteDownLoderAllUnFinish(String fileId);

	public abstract TDownloadRecordData selectDownloadRecordByFileId(
			String fileId);

	public abstract TDownloadRecordData selectDownloadedRecordByFileId(
			String fileId);

	public abstract List<TDownloadRecordData> selectDownloadRecord();

	public abstract List<TDownloadRecordData> selectDownloadRecordFinished();

	public abstract List<TDownloadRecordData> selectDownloadRecordUnfinished();

	public abstract List<TDownloadRecordData> selectDownloadRecordByPid(
			String pid);

	public abstract List<TDownloadRecordData> selectDownloadRecordDownSizeNotNull();

	public abstract TDownloadRecordData[] selectDownloadBookRow();

	public abstract TDownloadRecordData[] selectDownloadFileRow(String bookid);

	public abstract void updateOffLineDownLoadRecord(String pId, String fileId);

}
