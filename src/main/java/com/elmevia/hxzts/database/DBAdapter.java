/*
 * Gives the rest of the app one shared front over the user, download, favorite, main-list,
 * play-record and version DAOs, passing each call unchanged to the matching DAO. getInstance
 * builds the object lazily, and onCreate must then run with a Context to fetch the DAOs from
 * DaoFactory, which returns the same cached objects on every call. Before onCreate the DAO fields
 * are null: the few methods that check return null or false, and the other forwarding methods
 * throw NullPointerException.
 */
package com.elmevia.hxzts.database;

import android.content.Context;
import android.util.Log;

import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.data.TSaveRecordData;
import com.elmevia.hxzts.logic.TagUtil;

import java.util.List;

/**************************************************************
 * 数据库操作流程
 * 1、创建数据库BaseDao
 * 2、各个表格的增删改查由对应的Dao类完成，由DaoFactory创建
 * 3、数据库操作类DBAdapter类，封装整个数据库的增删改查功能
 * 		1).单例模式，向外提供该类
 * 		2).完成初始化工作，onCreate(Context context)方法，初始化各个Dao
 * 		3).方法名称为insertXXX(),deleteXXX()等，转交给对应的Dao
 * BaseDao是对数据库的初始化工作
 **************************************************************/
public class DBAdapter {

	/**
	 * Created by the first getInstance call and kept in this static field for the life of the
	 * process.
	 */
	private static DBAdapter instance = null;
	private static final String Tag = TagUtil.getTag(DBAdapter.class);

	/**
	 * All six stay null until onCreate fills them.
	 */
	private UserDao userDao;
	private DownLoadRecordDao downLoadRecordDao;
	private FavoriteDao favoriteDao;
	private MainListDao mainListDao;
	private PlayListDao playListDao;
	private VersionDao versionDao;

	public static DBAdapter getInstance() {
		if (instance == null) {
			// The new object holds no DAOs yet; onCreate has to follow before the forwarding
			// methods work.
			instance = new DBAdapter();
		}
		return instance;
	}

	private DBAdapter() {
	}

	/**
	 * Only writes a log line; no DAO or database handle is touched.
	 */
	public void onClose() {
		Log.e(Tag, "关闭数据库...");
	}

	/**
	 * 打开数据库
	 * 
	 * @param context
	 */
	public void onCreate(Context context) {
		Log.e(Tag, "开启数据库...");

		// DaoFactory caches each DAO statically, so a second onCreate, even with another Context,
		// gets the same objects. Constructing the DAOs opens the database, so the first call can
		// also run table creation or migration.
		userDao = DaoFactory.getUserDao(context);
		downLoadRecordDao = DaoFactory.getDownLoadRecordDao(context);
		favoriteDao = DaoFactory.getFavoriteDao(context);
		mainListDao = DaoFactory.getMainListDao(context);
		playListDao = DaoFactory.getPlayListDao(context);
		versionDao = DaoFactory.getVersionDao(context);

		Log.e(Tag, "开启数据库完毕...");
	}

	public int getFavoriteCount() {
		return favoriteDao.getFavoriteCount();

	}

	public boolean selectFavorite(String productId) {
		return favoriteDao.selectFavorite(productId);
	}

	public int getPlayCount() {
		return playListDao.getPlayCount();

	}

	public TPlayRecordData getPlayRecord(String bookID) {
		// Returns null before onCreate instead of throwing.
		if(playListDao == null) {
		return null;
			}
		return playListDao.getPlayRecord(bookID);
	}

	public TPlayRecordData getPlayRecordByFileId(String fileId) {
		return playListDao.getPlayRecordByFileId(fileId);
	}

	public boolean selectPlayRecord(String pId) {
		// Gives false before onCreate.
		return playListDao != null ? playListDao.selectPlayRecord(pId) : false;
	}

	public boolean exsitDownLoaderRecordPId(String pId) {
		return downLoadRecordDao.exsitDownLoaderRecordPId(pId);
	}

	public boolean existDownLoderRecordAllBookID(String bookId) {
		return downLoadRecordDao.existDownLoderRecordAllBookID(bookId);
	}

	public boolean existDownLoderRecordSingle(String fileId) {
		return downLoadRecordDao.existDownLoderRecordSingle(fileId);
	}

	public boolean existDownLoderRecordAllFileID(String fileId) {
		return downLoadRecordDao.existDownLoderRecordAllFileID(fileId);
	}

	public boolean existDownLoderRecord(String fileId) {
		return downLoadRecordDao.existDownLoderRecord(fileId);
	}

	public boolean selectMainlistById(int pId) {
		return mainListDao.selectMainlistById(pId);
	}

	public String selectUser() {
		return userDao.selectUser();
	}

	public void insertUser(String userID) {
		userDao.insertUser(userID);
	}

	public void updataUser(String userID) {
		userDao.updataUser(userID);
	}

	public void deleteUser(String userID) {
		userDao.deleteUser(userID);
	}

	public void insertFavorite(TSaveRecordData saveRecordData) {
		favoriteDao.insertFavorite(saveRecordData);
	}

	public void insertPlayRecord(TPlayRecordData playRecordData) {
		playListDao.insertPlayRecord(playRecordData);
	}

	public void updatePlayRecordThePlaytime(String fileid) {
		playListDao.updatePlayRecordThePlaytime(fileid);
	}

	public void insertDownloadRecord(TDownloadRecordData data) {
		downLoadRecordDao.insertDownloadRecord(data);
	}

	/**
	 * Short form; the seven-argument overload below also passes iconState, a url and nextFileId.
	 */
	public void upDateDownLoad(String fileId, int state, double loadSize,
			int isAll) {
		downLoadRecordDao.upDateDownLoad(fileId, state, loadSize, isAll);
	}

	public void upDateDownLoad(String fileId, int state, double loadSize,
			int isAll, int iconState, String url, String nextFileId) {
		// The url argument arrives in the DAO's coverUrl parameter.
		downLoadRecordDao.upDateDownLoad(fileId, state, loadSize, isAll,
				iconState, url, nextFileId);
	}

	public void upDateDownLoad(TDownloadRecordData record) {
		downLoadRecordDao.upDateDownLoad(record);
	}

	public void upDateDownLoadSingle(TDownloadRecordData record) {
		downLoadRecordDao.upDateDownLoadSingle(record);

	}

	public void upDateDownLoadAll(TDownloadRecordData record) {
		downLoadRecordDao.upDateDownLoadAll(record);
	}

	public void finishUpDateDownLoadAll(TDownloadRecordData record) {
		downLoadRecordDao.finishUpDateDownLoadAll(record);
	}

	public void deleteFavorite(String productId) {
		favoriteDao.deleteFavorite(productId);
	}

	public void deleteFavorite() {
		favoriteDao.deleteFavorite();
	}

	public void deletePlayRecord(String pId) {
		playListDao.deletePlayRecord(pId);
	}

	public void deletePlayRecord() {
		playListDao.deletePlayRecord();
	}

	public void deleteDownLoderFile(String fileId) {
		downLoadRecordDao.deleteDownLoderFile(fileId);
	}

	public void deleteDownLoderByPid(String pId) {
		downLoadRecordDao.deleteDownLoderByPid(pId);
	}

	public void updateDownLoderByPid(String pId) {
		downLoadRecordDao.updateDownLoderByPid(pId);
	}

	public void deleteDownLoderAllUnFinish(String fileId) {
		downLoadRecordDao.deleteDownLoderAllUnFinish(fileId);
	}

	/**
	 * 读取 收藏书籍，没有打开数据库时返回null
	 */
	public TSaveRecordData[] selectFavoriteRow() {

		return favoriteDao != null ? favoriteDao.selectFavoriteRow() : null;

	}

	/**
	 * 读取 历史播放，没有打开数据库时返回null
	 */
	public TPlayRecordData[] selectPlayRecordRow() {

		return playListDao != null ? playListDao.selectPlayRecordRow() : null;
	}

	public TDownloadRecordData selectDownloadRecordByFileId(String fileId) {
		return downLoadRecordDao.selectDownloadRecordByFileId(fileId);
	}

	public TDownloadRecordData selectDownloadedRecordByFileId(String fileId) {
		return downLoadRecordDao.selectDownloadedRecordByFileId(fileId);
	}

	public List<TDownloadRecordData> selectDownloadRecord() {
		return downLoadRecordDao.selectDownloadRecord();
	}

	public List<TDownloadRecordData> selectDownloadRecordFinished() {
		return downLoadRecordDao.selectDownloadRecordFinished();
	}

	public List<TDownloadRecordData> selectDownloadRecordUnfinished() {
		// This and the other download row selectors that check for null return null, not an empty
		// result, before onCreate.
		return downLoadRecordDao != null ? downLoadRecordDao
				.selectDownloadRecordUnfinished() : null;
	}

	public List<TDownloadRecordData> selectDownloadRecordByPid(String pid) {
		return downLoadRecordDao.selectDownloadRecordByPid(pid);
	}

	public List<TDownloadRecordData> selectDownloadRecordDownSizeNotNull() {
		return downLoadRecordDao != null ? downLoadRecordDao
				.selectDownloadRecordDownSizeNotNull() : null;
	}

	public TDownloadRecordData[] selectDownloadBookRow() {
		return downLoadRecordDao != null ? downLoadRecordDao
				.selectDownloadBookRow() : null;
	}

	public TDownloadRecordData[] selectDownloadFileRow(String bookid) {
		return downLoadRecordDao != null ? downLoadRecordDao
				.selectDownloadFileRow(bookid) : null;
	}

	/**
	 * 更新离线下载过程中的 当前文件ID
	 */
	public void updateOffLineDownLoadRecord(String pId, String fileId) {
		downLoadRecordDao.updateOffLineDownLoadRecord(pId, fileId);

	}

	public void setVersion(int version) {
		// Throws NullPointerException if onCreate has not run, as getVersion does.
		versionDao.setVersion(version);
	}

	public int getVersion() {
		return versionDao.getVersion();
	}
}
