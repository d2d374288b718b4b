/*
 * Abstract contract for records in playRecordTable, reached through DBAdapter. Construction opens
 * the database through BaseDao, whose upgrade step divides stored playTime values by 2000.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

import com.elmevia.hxzts.data.TPlayRecordData;

public abstract class PlayListDao extends BaseDao {

	public PlayListDao(Context context) {
		super(context);
	}

	public abstract int getPlayCount();

	public abstract TPlayRecordData getPlayRecord(String pId);

	public abstract TPlayRecordData getPlayRecordByFileId(String fileID);

	public abstract boolean selectPlayRecord(String pId);

	public abstract void insertPlayRecord(TPlayRecordData playRecordData);

	public abstract void updatePlayRecordThePlaytime(String fileId);

	public abstract void deletePlayRecord(String pId);

	public abstract void deletePlayRecord();

	public abstract TPlayRecordData[] selectPlayRecordRow();
}
