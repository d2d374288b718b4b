/*
 * Declares an int version setter and getter for subclasses, passing the context to BaseDao.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

public abstract class VersionDao extends BaseDao{

	public VersionDao(Context context) {
		super(context);
	}
	
	public abstract void setVersion(int version);
	
	public abstract int getVersion();

}
