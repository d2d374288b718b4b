/*
 * Hands out one lazily built instance of each of the six DAO implementations, cached in static
 * fields for the whole process. Each getter is synchronized on the class, so two threads cannot
 * build the same DAO twice. The Context is used only on the first call for each DAO and ignored
 * afterwards.
 */
package com.elmevia.hxzts.database;

import android.content.Context;

import com.elmevia.hxzts.databaseImpl.DownLoadRecordDaoImpl;
import com.elmevia.hxzts.databaseImpl.FavoriteDaoImpl;
import com.elmevia.hxzts.databaseImpl.MainListDaoImpl;
import com.elmevia.hxzts.databaseImpl.PlayListDaoImpl;
import com.elmevia.hxzts.databaseImpl.UserDaoImpl;
import com.elmevia.hxzts.databaseImpl.VersionDaoImpl;

/**
 * 创建DAO的工厂
 *
 */
public class DaoFactory {

	/**
	 * 构造函数
	 */
	private DaoFactory() {
	}

	/**
	 * Each is null until its getter first runs, and nothing here resets it.
	 */
	private static VersionDao versionDao;
	private static DownLoadRecordDao downLoadRecordDao;
	private static FavoriteDao favoriteDao;
	private static MainListDao mainListDao;
	private static PlayListDao playListDao;
	private static UserDao userDao;

	public static synchronized VersionDao getVersionDao(Context context) {
		if (versionDao == null) {
			versionDao = new VersionDaoImpl(context);
		}

		return versionDao;
	}

	public static synchronized DownLoadRecordDao getDownLoadRecordDao(Context context) {
		if (downLoadRecordDao == null) {
			// DownLoadRecordDao extends BaseDao, so this first construction opens the database and
			// can run table creation or migration.
			downLoadRecordDao = new DownLoadRecordDaoImpl(context);
		}

		return downLoadRecordDao;
	}

	public static synchronized FavoriteDao getFavoriteDao(Context context) {
		if (favoriteDao == null) {
			favoriteDao = new FavoriteDaoImpl(context);
		}

		return favoriteDao;
	}

	public static synchronized MainListDao getMainListDao(Context context) {
		if (mainListDao == null) {
			mainListDao = new MainListDaoImpl(context);
		}

		return mainListDao;
	}

	public static synchronized PlayListDao getPlayListDao(Context context) {
		if (playListDao == null) {
			playListDao = new PlayListDaoImpl(context);
		}

		return playListDao;
	}


	public static synchronized UserDao getUserDao(Context context) {
		if (userDao == null) {
			userDao = new UserDaoImpl(context);
		}

		return userDao;
	}


}
