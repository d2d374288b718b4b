/*
 * Declares the user-record operations that a concrete subclass must supply, passing the context on
 * to BaseDao.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

public abstract class UserDao extends BaseDao{

	public UserDao(Context context) {
		super(context);
	}
	
	public abstract void insertUser(String user);
	
	public abstract void deleteUser(String userId);
	
	public abstract void updataUser(String userId);

	public abstract String selectUser();
}
