/*
 * Stores a single version number in versionTable. setVersion empties the table and writes one row,
 * while getVersion reads the version column of the first row and falls back to -1 when the table
 * is empty.
 */
package com.elmevia.hxzts.databaseImpl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elmevia.hxzts.database.VersionDao;
import com.elmevia.hxzts.logic.TagUtil;

/**
 * 这个类是版本表的数据库操作类
 */
public class VersionDaoImpl extends VersionDao {
	static final String Tag = TagUtil.getTag(VersionDaoImpl.class);

	public VersionDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "VersionDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "VersionDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 设置版本, 清空版本表后写入固定版本号3, 参数不使用
	 * 
	 * @param version
	 *            版本号
	 */
	@Override
	public void setVersion(int version) {
		// Clearing the table first keeps it at one row after each call.
		String sql = "DELETE FROM versionTable";
		db.execSQL(sql);
		ContentValues values = new ContentValues();
		// Because the value is fixed, a following getVersion returns 3.
		values.put("version", Integer.valueOf(3));
		db.insert("versionTable", null, values);
	}

	/**
	 * 获取版本号
	 * 
	 * @return 版本号, 没有记录时为-1
	 */
	@Override
	public int getVersion() {
		// Stays -1 when the table has no rows, for example before setVersion has ever run.
		int version = -1;
		Cursor cursor = db.query("versionTable", new String[] { "version" },
				null, null, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			version = cursor.getInt(cursor.getColumnIndex("version"));
		}
		cursor.close();
		return version;
	}
}
