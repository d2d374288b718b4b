/*
 * Opens the app's SQLite database and builds or migrates its six tables: downloads, favorites,
 * main list, play records, user and a version table. The constructor calls getWritableDatabase, so
 * SQLiteOpenHelper runs onCreate or onUpgrade before any subclass can use the shared db field. In
 * onCreate, a file that already holds the five older tables but no versionTable goes through the
 * same column migration as onUpgrade, and then versionTable is created; any other file gets every
 * table created. The table DAOs extend this class, so each DAO object opens the database through
 * its own helper instance.
 */
package com.elmevia.hxzts.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.elmevia.hxzts.logic.TagUtil;
import com.elmevia.hxzts.service.AudioDownLoadUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**************************************************************
 * 数据库的操作类,封装了建立数据库,和表和对数据的操作方法
 **************************************************************/
public class BaseDao extends SQLiteOpenHelper {
	//本地数据库名称
	public static final String NAME = "hxz.db";
	//数据库版本信息
	public static final int VERSION = 3;
	private static final String Tag = TagUtil.getTag(BaseDao.class);
	/**
	 * Writable handle obtained once in the constructor, after any create or upgrade step has
	 * finished.
	 */
	public SQLiteDatabase db;

	public BaseDao(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		// Opening here rather than on first use makes onCreate or onUpgrade run during
		// construction, so an exception thrown by a migration step comes out of this constructor.
		db = this.getWritableDatabase();
	}

	public BaseDao(Context context) {
		// Always uses the fixed file name and VERSION; with VERSION at 3, a database stored at 1
		// or 2 gets onUpgrade, and a file whose stored version is 0 gets onCreate.
		this(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls this whenever the stored version is 0, which also covers a file
		// whose tables exist but which never recorded a version; checkDBVersion tells these two
		// cases apart.
		checkDBVersion(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.i(Tag, "oldVersion:" + oldVersion + " , newVersion:" + newVersion);

		// Only tables from before versionTable still lack the added columns; ALTER TABLE ADD
		// would throw on the others.
		if (!existVersion(db))
			upGradeTables(db);

	}

	/**
	 * 旧表都已存在而版本表不存在时，需要升级
	 * 
	 * @param db
	 * @return boolean
	 */
	private boolean needUpgrade(SQLiteDatabase db) {
		// True only when all five older tables answer a query and versionTable does not; a
		// brand-new file fails the first check and gets fresh tables instead.
		return (existDownLoad(db) && existFavorite(db) && existMainList(db)
				&& existPlayList(db) && existUser(db) && !existVersion(db));
	}

	private void checkDBVersion(SQLiteDatabase db) {
		// Order matters: the ALTER TABLE steps run while versionTable is still absent, and only
		// then is versionTable created and given its row.
		if (needUpgrade(db)) {
			Log.i(Tag, "<<<更新数据库>>>");
			
			upGradeTables(db);
			
			createVersion(db);
			setVersion(db, VERSION);
		} else {
			Log.i(Tag, "<<<建立数据库>>>");
			createTables(db);
		}
	}

	/**
	 * The DELETE runs before the insert, so versionTable ends with a single row however often this
	 * is called.
	 */
	private void setVersion(SQLiteDatabase db, int version) {
		String sql = "DELETE FROM versionTable";
		db.execSQL(sql);
		ContentValues values = new ContentValues();
		values.put("version", VERSION);
		db.insert("versionTable", null, values);
	}

	/**
	 * 新建表 创建表格
	 * 
	 * @param db
	 *               void
	 */
	private void createTables(SQLiteDatabase db) {
		// versionTable is created but left empty here; in this class only the upgrade path in
		// checkDBVersion writes a row to it.
		createDownLoad(db);
		createFavorite(db);
		createMainList(db);
		createPlayList(db);
		createUser(db);
		createVersion(db);
	}

	/**
	 * Every create statement uses if not exists, so a table that is already present keeps its rows
	 * and columns unchanged.
	 */
	private void createDownLoad(SQLiteDatabase db) {
		// 声明执行创建数据库的语句
		String sql = "create table if not exists downLoadTable"
				+ " (_id INTEGER PRIMARY KEY,"// id主键增长
				+ "productId TEXT,"// 书籍id
				+ "productName TEXT,"// 书籍name
				+ "volumenum TEXT,"// 当前卷ID
				+ "allkind INTEGER,"// 总卷数 集数
				+ "fileName TEXT,"// 文件名
				+ "fileId TEXT,"// 文件id
				+ "authorName TEXT,"// 播音员
				+ "alltime TEXT,"// 总时间时间
				+ "coverName TEXT,"// 封面
				+ "downAllData TEXT,"// 总size
				+ "downData LONG,"// 下载的size
				+ "iconState INTEGER,"// 状态图标标记
				+ "downState INTEGER,"// 状态 正在下载，暂停下载，，，下载完成
				+ "offLineCurrent INTEGER,"// 离线下载的当前集数
				+ "nextFileId TEXT,"// 暂停时候的下一文集文件ID
				+ "coverurl TEXT,"// 封面路径
				+ "downPath TEXT"// 音频文件路径
				+ " )";
		// 执行创建库的语句
		db.execSQL(sql);
	}

	/**
	 * status is the column that upGradeFavorite adds to older copies of this table.
	 */
	private void createFavorite(SQLiteDatabase db) {
		// 声明执行创建数据库的语句
		String sql = "create table if not exists favoriteTable"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "productName TEXT,"
				+ "productId TEXT,"
				+ "coverName TEXT,"// 封面
				+ "status TEXT" + " )";
		// 执行创建库的语句
		db.execSQL(sql);
	}

	private void createMainList(SQLiteDatabase db) {
		// 声明执行创建数据库的语句
		String sql = "create table if not exists mainlistTable"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "productName TEXT,"
				+ "productId INTEGER,"
				+ "authorName TEXT,"
				+ "announcerName TEXT" + " )";
		// 执行创建库的语句
		db.execSQL(sql);
	}

	/**
	 * alltime, volumenum and coverName are the columns that upGradePlayList adds to older copies,
	 * so a new column here also needs a matching ALTER there.
	 */
	private void createPlayList(SQLiteDatabase db) {
		// 声明执行创建数据库的语句
		String sql = "create table if not exists playRecordTable"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "productName TEXT,"
				+ "productId TEXT,"
				+ "fileName TEXT,"
				+ "fileId TEXT,"
				+ "authorName TEXT,"
				+ "alltime TEXT,"// 总时间
				+ "volumenum TEXT,"// 当前卷数
				+ "playTime TEXT,"
				+ "coverName TEXT" + ")";
		db.execSQL(sql);
	}

	private void createUser(SQLiteDatabase db) {
		String sql = "create table if not exists userTable"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "userID INTEGER" + ")";
		db.execSQL(sql);
	}

	private void createVersion(SQLiteDatabase db) {
		String sql = "create table if not exists versionTable"
				+ " (_id INTEGER PRIMARY KEY,"
				+ "version INTEGER" + " )";
		db.execSQL(sql);
	}

	/**
	 * 更新数据库，仅限于已建立数据库的用户
	 * 
	 * @param db
	 *               void
	 */
	private void upGradeTables(SQLiteDatabase db) {
		// The main-list and user steps are empty; only the download, favorite and play-record
		// tables change.
		upGradeDownLoad(db);
		upGradeFavorite(db);
		upGradeMainList(db);
		upGradePlayList(db);
		upGradeUser(db);
	}

	/**
	 * Adds nine columns, fills them with defaults, renumbers downState, derives iconState from the
	 * new downState, then removes partial files and resets the stored size for rows left in state
	 * 0.
	 */
	private void upGradeDownLoad(SQLiteDatabase db) {
		String sql = "ALTER TABLE downLoadTable ADD volumenum Text;";
		String sql1 = "ALTER TABLE downLoadTable ADD allkind INTEGER;";
		String sql2 = "ALTER TABLE downLoadTable ADD authorName Text;";
		String sql3 = "ALTER TABLE downLoadTable ADD alltime Text;";
		String sql4 = "ALTER TABLE downLoadTable ADD coverName Text;";
		String sql5 = "ALTER TABLE downLoadTable ADD iconState INTEGER;";
		String sql6 = "ALTER TABLE downLoadTable ADD offLineCurrent INTEGER;";
		String sql7 = "ALTER TABLE downLoadTable ADD nextFileId Text;";
		String sql8 = "ALTER TABLE downLoadTable ADD coverurl Text;";

		// These UPDATE statements execute after all of the ALTERs below, because they write the
		// added columns.
		String sql9 = "UPDATE downLoadTable SET volumenum = '0'";
		String sql10 = "UPDATE downLoadTable SET allkind = 1";
		String sql11 = "UPDATE downLoadTable SET authorName = '未知'";
		String sql12 = "UPDATE downLoadTable SET alltime = '00:00'";
		String sql13 = "UPDATE downLoadTable SET coverName = ''";
		// Order matters: 1 becomes 0 before 2 becomes 1; run the other way round, a row at 2 would
		// move to 1 and then on to 0.
		String sql14 = "UPDATE downLoadTable SET downState = 0"
				+ " WHERE downState = 1";
		String sql15 = "UPDATE downLoadTable SET downState = 1"
				+ " WHERE downState = 2";

		// iconState is taken from the renumbered values: an old state 1 row ends with downState 0
		// and iconState 3, an old state 2 row with downState 1 and iconState 4.
		String sql16 = "UPDATE downLoadTable SET iconState = 3"
				+ " WHERE downState = 0";
		String sql17 = "UPDATE downLoadTable SET iconState = 4"
				+ " WHERE downState = 1";

		String sql18 = "UPDATE downLoadTable SET offLineCurrent = ''";
		// Stores the four-character text 'null', not SQL NULL.
		String sql19 = "UPDATE downLoadTable SET nextFileId = 'null'";
		String sql20 = "UPDATE downLoadTable SET coverurl = ''";

		db.execSQL(sql);
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
		db.execSQL(sql6);
		db.execSQL(sql7);
		db.execSQL(sql8);
		db.execSQL(sql9);
		db.execSQL(sql10);
		db.execSQL(sql11);
		db.execSQL(sql12);
		db.execSQL(sql13);
		db.execSQL(sql14);
		db.execSQL(sql15);
		db.execSQL(sql16);
		db.execSQL(sql17);
		db.execSQL(sql18);
		db.execSQL(sql19);
		db.execSQL(sql20);

		// 删除未完成下载留下的文件
		Cursor cursor = db.query("downLoadTable",
				new String[] { "fileId" }, 
				"downState = ? AND NOT downData = ?",
				new String[] { "0", "" }, null,
				null, null);
		// The file ids are gathered and the cursor is closed before any file is deleted.
		List<String> fileIds = new ArrayList<String>();
		while (cursor.moveToNext()) {
			String fileId = cursor.getString(cursor
					.getColumnIndex("fileId"));
			fileIds.add(fileId);
		}
		cursor.close();
		for (int i = 0; i < fileIds.size(); i++) {
			String fileId = fileIds.get(i);
			// Only ids whose file is present are passed to deleteFile.
			if (AudioDownLoadUtil.isFileExist(fileId)) {
				AudioDownLoadUtil.deleteFile(fileId);
			}
		}
		// Resets every state 0 row, including rows whose downData was already empty and so had no
		// file deleted above.
		String sql21 = "UPDATE downLoadTable SET downData = '0' WHERE downState = '0'";
		String sql22 = "UPDATE downLoadTable SET downPath = '' WHERE downState = '0'";
		db.execSQL(sql21);
		db.execSQL(sql22);

	}

	private void upGradeFavorite(SQLiteDatabase db) {
		String sql = "ALTER TABLE favoriteTable ADD status Text;";
		String sql1 = "UPDATE favoriteTable SET status = ''";
		db.execSQL(sql);
		db.execSQL(sql1);
	}

	private void upGradeMainList(SQLiteDatabase db) {
	}

	private void upGradePlayList(SQLiteDatabase db) {
		String sql = "ALTER TABLE playRecordTable ADD alltime Text;";
		String sql1 = "ALTER TABLE playRecordTable ADD volumenum Text;";
		String sql2 = "ALTER TABLE playRecordTable ADD coverName Text;";

		String sql3 = "UPDATE playRecordTable SET alltime = '00:00'";
		String sql4 = "UPDATE playRecordTable SET volumenum = '0'";
		String sql5 = "UPDATE playRecordTable SET coverName = ''";
		// The * is replaced with plain text before execution, while the row id is bound through
		// the ? argument.
		String sql6 = "UPDATE playRecordTable SET playTime = '*' WHERE _id = ?";
		Cursor cursor = db.query("playRecordTable",
				new String[] { "_id", "playTime" }, null, null, null,
				null, null);
		List<String> playTimes = new ArrayList<String>();
		// The two lists are filled in cursor order, so idIte.next() pairs each playTime with its
		// own row.
		List<Long> ids = new ArrayList<Long>();
		while (cursor.moveToNext()) {
			String playTime = cursor.getString(cursor
					.getColumnIndex("playTime"));
			playTimes.add(playTime);
			ids.add(cursor.getLong(cursor.getColumnIndex("_id")));
		}
		cursor.close();
		Integer playTime;
		Iterator<Long> idIte = ids.iterator();
		for (Iterator<String> ite = playTimes.iterator(); ite.hasNext();) {
			// parseInt throws on a null or non-numeric playTime, which aborts the migration.
			// Example: a stored 50000 becomes 50000 / 2000 = 25, and integer division turns 3999
			// into 1.
			playTime = Integer.parseInt(ite.next());
			db.execSQL(sql6.replace("*",
					Integer.toString(Integer.valueOf(playTime / 2000))),
					new Object[] { idIte.next() });
		}
		// The playTime rewrite runs before the ALTERs; the three added columns are then filled
		// with defaults.
		db.execSQL(sql);
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
	}

	private void upGradeUser(SQLiteDatabase db) {
	}

	private boolean existDownLoad(SQLiteDatabase db) {
		return exist("downLoadTable", db);
	}

	private boolean existMainList(SQLiteDatabase db) {
		return exist("mainlistTable", db);
	}

	private boolean existUser(SQLiteDatabase db) {
		return exist("userTable", db);
	}

	private boolean existVersion(SQLiteDatabase db) {
		return exist("versionTable", db);
	}

	private boolean existFavorite(SQLiteDatabase db) {
		return exist("favoriteTable", db);
	}

	private boolean existPlayList(SQLiteDatabase db) {
		return exist("playRecordTable", db);
	}

	/**
	 * Probes the table by running a select-all query and closing the cursor; any exception, such
	 * as SQLite reporting no such table, is logged and read as absent.
	 */
	private boolean exist(String tableName, SQLiteDatabase db) {
		boolean exist = true;
		try {
			db.query(tableName, null, null, null, null, null, null).close();
		} catch (Exception e) {
			e.printStackTrace();
			exist = false;
		}
		return exist;
	}
}
