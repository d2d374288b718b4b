/*
 * Keeps the user id in userTable through the db handle from UserDao. selectUser reads the id by
 * position from the first row returned and returns an empty string when the table has no rows.
 * Inserts use REPLACE, updates touch only the row whose _id is 1, and deletes match on the id
 * value.
 */
package com.elmevia.hxzts.databaseImpl;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.elmevia.hxzts.database.UserDao;
import com.elmevia.hxzts.logic.TagUtil;

/**
 * 这个类是用户表的数据库操作类
 */
public class UserDaoImpl extends UserDao {
	static final String Tag = TagUtil.getTag(UserDaoImpl.class);

	public UserDaoImpl(Context context) {
		super(context);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.i(Tag, "UserDaoImpl onCreate...");
		super.onCreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "UserDaoImpl onUpgrade...");
		super.onUpgrade(db, oldVersion, newVersion);
	}

	/**
	 * 查询用户ID in the database file
	 * 
	 * @return 用户ID, 没有时为空字符串
	 */
	@Override
	public String selectUser() {
		String sql = "SELECT * FROM userTable";
		Cursor cursor = db.rawQuery(sql, null);
		String userID = "";
		// Logs the row count on every call.
		Log.e("myError", "......... = " + cursor.getCount());
		if (cursor.getCount() != 0) {
			cursor.moveToFirst();
			// Index 1 is read by position, so this relies on the user id being the table's second
			// column.
			userID = cursor.getString(1);
		}
		cursor.close();
		System.out.println("selectUser === " + userID);
		return userID;
	}

	/**
	 * 在数据库文件中插入用户ID
	 * 
	 * @param userID
	 *            用户ID
	 */
	@Override
	public void insertUser(String userID) {
		System.out.println("insertUser === " + userID);
		String str = "REPLACE INTO userTable (userID) VALUES (?)";
		Object[] obj = { userID };
		// REPLACE means a conflicting existing row is replaced instead of failing the statement.
		db.execSQL(str, obj);
		Log.e("myError", "DBAdapter insertUser");
	}

	/**
	 * 更新数据库文件中用户ID的记录
	 * 
	 * @param userID
	 *            用户ID
	 */
	@Override
	public void updataUser(String userID) {
		// Only the row with _id 1 changes; if that row does not exist, nothing is updated and
		// nothing is inserted.
		String sql = "UPDATE userTable SET userID = ? WHERE _id = 1";
		db.execSQL(sql, new Object[] { userID });
	}

	/**
	 * like userId in the database file to delete.
	 * 
	 * @param userID
	 *            用户ID
	 */
	@Override
	public void deleteUser(String userID) {
		// Deletes every row holding that id.
		String str = "DELETE FROM userTable WHERE userID = ?";
		db.execSQL(str, new Object[] { userID });
	}

}
