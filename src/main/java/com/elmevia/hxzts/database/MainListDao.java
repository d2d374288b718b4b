/*
 * Abstract main-list lookup; construction opens the database through BaseDao.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

public abstract class MainListDao extends BaseDao {

	public MainListDao(Context context) {
		super(context);
	}

	public abstract boolean selectMainlistById(int id);
}
