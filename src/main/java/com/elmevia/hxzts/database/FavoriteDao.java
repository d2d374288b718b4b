/*
 * Abstract favorites contract; extending BaseDao means that constructing one opens the database
 * and creates or migrates favoriteTable.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

import com.elmevia.hxzts.data.TSaveRecordData;

public abstract  class FavoriteDao extends BaseDao {

	public FavoriteDao(Context context) {
		super(context);
	}

	public abstract int getFavoriteCount();

	public abstract boolean selectFavorite(String productId);
	
	public abstract void insertFavorite(TSaveRecordData tFavData);
	
	public abstract void deleteFavorite(String productId);
	
	public abstract void deleteFavorite();
	
	public abstract TSaveRecordData[] selectFavoriteRow();

	
}
