/*
 * Answers whether an album id exists in mainlistTable, using the db handle inherited from
 * MainListDao; the lifecycle methods only log and defer to the superclass.
 */
package com.elmevia.hxzts.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elmevia.hxzts.database.MainListDao;
import com.elmevia.hxzts.logic.TagUtil;

public class MainListDaoImpl extends MainListDao {

	static final String Tag = TagUtil.getTag(MainListDaoImpl.class);

	public MainListDaoImpl(Context context) {
		super(context);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "MainListDaoImpl onCreate...");
		super.onCreate(db);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "MainListDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 通过数据库查询专辑
	 * 
	 * @param productId
	 * @return true, 如果 productId 存在; false, 如果不存在.
	 */
	@Override
	public boolean selectMainlistById(int productId) {
		// The int is written straight into the SQL text, so productId 42 gives "... WHERE
		// productId = 42" and no bind arguments are passed.
		String sql = "SELECT * FROM mainlistTable WHERE productId = " + productId;
		Cursor cursor = db.rawQuery(sql, null);
		boolean b;
		if (cursor.getCount() > 0) {
			b = true;
		} else {
			b = false;
		}
		cursor.close();
		return b;
	}

}
