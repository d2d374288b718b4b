/*
 * Holds the SQLite schema as string constants: six CREATE TABLE statements built from the table
 * and column names in the nested classes, so the DDL and any query code share one spelling of each
 * name. Every statement uses "if not exists", so running it against a database that already has
 * the table does nothing, and a changed column list here does not alter an existing table.
 */
package com.elmevia.hxzts.database;

import android.provider.BaseColumns;

public class TableHelper {
	  
	  /**
	   * Mainlist declares productId as INTEGER, whereas Download, PlayList and Favorite declare
	   * the same column name as TEXT, so values in it get a different SQLite affinity in each
	   * table.
	   */
	  public static final String CREATE_MAINLIST_TABLE = "create table if not exists "
		  		+ Mainlist.TABLE + " (" + Mainlist.COLUMN_ID
			    + " INTEGER PRIMARY KEY," + Mainlist.COLUMN_PRODUCTNAME
			    + " TEXT," + Mainlist.COLUMN_PRODUCTID + " INTEGER,"
			    + Mainlist.COLUMN_AUTHOR + " TEXT,"
			    + Mainlist.COLUMN_ANNOUNCER + " TEXT )";
	  
	 public static final String CREATE_VERSION_TABLE = "create table if not exists "
		  		+ Version.TABLE + " (" + Version.COLUMN_ID
			    + " INTEGER PRIMARY KEY," + Version.COLUMN_VERSION
			    + " INTEGER )";
	 
	 public static final String CREATE_USER_TABLE = "create table if not exists "
		  		+ User.TABLE + " (" + User.COLUMN_ID
			    + " INTEGER PRIMARY KEY," + User.COLUMN_USERID
			    + " INTEGER)";
  
	 
	 /**
	  * Each column name is followed by its type in the next concatenated fragment, so adding a
	  * column means inserting both a name and its type piece in the right place. downData is
	  * declared LONG; by SQLite's affinity rules that name gets NUMERIC affinity, not INTEGER.
	  */
	 public static final String CREATE_DOWNLOAD_TABLE = "create table if not exists "
		  		+ Download.TABLE + " (" + Download.COLUMN_ID
			    + " INTEGER PRIMARY KEY," + Download.COLUMN_PRODUCTID
			    + " TEXT," + Download.COLUMN_PRODUCTNAME
			    + " TEXT," + Download.COLUMN_VOLUMENUM
			    + " TEXT," + Download.COLUMN_ALL
			    + " INTEGER," + Download.COLUMN_FILENAME
			    + " TEXT," + Download.COLUMN_FILEID
			    + " TEXT," + Download.COLUMN_AUTHOR
			    + " TEXT," + Download.COLUMN_ALLTIME
			    + " TEXT," + Download.COLUMN_COVERNAME
			    + " TEXT," + Download.COLUMN_FILESIZE
			    + " TEXT," + Download.COLUMN_DOWNLOADSIZE
			    + " LONG," + Download.COLUMN_ICON_STATE
			    + " INTEGER," + Download.COLUMN_DOWNSTATE
			    + " INTEGER," + Download.COLUMN_OFFLINECURRENT
			    + " INTEGER," + Download.COLUMN_NEXTID
			    + " TEXT," + Download.COLUMN_COVERURL
			    + " TEXT," + Download.COLUMN_URL+ " TEXT )";
	 
	 public static final String CREATE_PLAYLIST_TABLE = "create table if not exists "
		  		+ PlayList.TABLE + " (" + PlayList.COLUMN_ID
			    + " INTEGER PRIMARY KEY," + PlayList.COLUMN_PRODUCTNAME
			    + " TEXT," + PlayList.COLUMN_PRODUCTID
			    + " TEXT," + PlayList.COLUMN_FILENAME
			    + " TEXT," + PlayList.COLUMN_FILEID
			    + " TEXT," + PlayList.COLUMN_AUTHOR
			    + " TEXT," + PlayList.COLUMN_ALLTIME
			    + " TEXT," + PlayList.COLUMN_VOLUMENUM
			    + " TEXT," + PlayList.COLUMN_PLAYTIME
			    + " TEXT," + PlayList.COLUMN_COVERNAME+ " TEXT)";
	 
	 public static final String CREATE_FAVORITE_TABLE = "create table if not exists "
		  		+ Favorite.TABLE + " (" + Favorite.COLUMN_ID
			    + " INTEGER PRIMARY KEY," + Favorite.COLUMN_PRODUCTNAME
			    + " TEXT," + Favorite.COLUMN_PRODUCTID
			    + " TEXT," + Favorite.COLUMN_COVERNAME
			    + " TEXT," + Favorite.COLUMN_STATUS
			    + " TEXT )";
	 
	 
	  /**
	   * COLUMN_ID maps to BaseColumns._ID; declared INTEGER PRIMARY KEY, it aliases the SQLite
	   * rowid in every table here, so inserts that omit it get an id assigned.
	   */
	  public static final class Mainlist {

		    public static final String TABLE = "mainlistTable";

		    public static final String COLUMN_ID = BaseColumns._ID;
		    
		    public static final String COLUMN_PRODUCTNAME = "productName";

		    public static final String COLUMN_PRODUCTID = "productId";
		    
		    public static final String COLUMN_AUTHOR = "authorName";
		    
		    public static final String COLUMN_ANNOUNCER = "announcerName";

		  }
	  /**
	   * Names for the table behind VersionDao's int setter and getter; the version column is
	   * INTEGER.
	   */
	  public static final class Version {

		    public static final String TABLE = "versionTable";

		    public static final String COLUMN_ID = BaseColumns._ID;
		    
		    public static final String COLUMN_VERSION = "version";

		  }
	  
	  /**
	   * userID is declared INTEGER while UserDao's methods take user ids as String; SQLite's
	   * integer affinity converts numeric-looking text on insert.
	   */
	  public static final class User {

		    public static final String TABLE = "userTable";

		    public static final String COLUMN_ID = BaseColumns._ID;
		    
		    public static final String COLUMN_USERID = "userID";


		  }
	  
	  /**
	   * Several stored names differ from their constant names (COLUMN_ALL is allkind,
	   * COLUMN_FILESIZE is downAllData, COLUMN_URL is downPath), so SQL and cursor lookups must go
	   * through the constants.
	   */
	  public static final class Download {

		    public static final String TABLE = "downLoadTable";

		    public static final String COLUMN_ID = BaseColumns._ID;
		    
		    public static final String COLUMN_PRODUCTNAME = "productName";

		    public static final String COLUMN_PRODUCTID = "productId";
		    
		    public static final String COLUMN_VOLUMENUM = "volumenum";
		    
		    public static final String COLUMN_ALL = "allkind";

		    public static final String COLUMN_FILENAME = "fileName";
		    
		    public static final String COLUMN_FILEID = "fileId";
		    
		    public static final String COLUMN_AUTHOR = "authorName";
		    
		    public static final String COLUMN_ALLTIME = "alltime";
		    
		    public static final String COLUMN_COVERNAME = "coverName";
		    
		    public static final String COLUMN_FILESIZE = "downAllData";
		    
		    public static final String COLUMN_DOWNLOADSIZE = "downData";
		    
		    public static final String COLUMN_ICON_STATE = "iconState";
		    
		    public static final String COLUMN_DOWNSTATE = "downState";
		    
		    public static final String COLUMN_OFFLINECURRENT = "offLineCurrent";
		    
		    public static final String COLUMN_NEXTID = "nextFileId";
		    
		    public static final String COLUMN_COVERURL = "coverurl";
		    
		    public static final String COLUMN_URL = "downPath";



		  }
	  
	  
	  /**
	   * Shares the productName, productId, fileName, fileId, authorName, alltime, volumenum and
	   * coverName spellings with Download, so code reading cursors by those names works on either
	   * table; playTime is stored as TEXT.
	   */
	  public static class PlayList{
		    public static final String TABLE = "playRecordTable";

		    public static final String COLUMN_ID = BaseColumns._ID;
		    
		    public static final String COLUMN_PRODUCTNAME = "productName";

		    public static final String COLUMN_PRODUCTID = "productId";
		    
		    public static final String COLUMN_FILENAME = "fileName";
		    
		    public static final String COLUMN_FILEID = "fileId";
		    
		    public static final String COLUMN_AUTHOR = "authorName";
		    
		    public static final String COLUMN_ALLTIME = "alltime";
		    
		    public static final String COLUMN_VOLUMENUM = "volumenum";
		    
		    public static final String COLUMN_PLAYTIME = "playTime";
		    
		    public static final String COLUMN_COVERNAME = "coverName";
	  }
	  
	  /**
	   * status is declared TEXT, so whatever flag values are written there are stored and compared
	   * as strings.
	   */
	  public static final class Favorite {

		    public static final String TABLE = "favoriteTable";

		    public static final String COLUMN_ID = BaseColumns._ID;
		    
		    public static final String COLUMN_PRODUCTNAME = "productName";

		    public static final String COLUMN_PRODUCTID = "productId";
		    
		    public static final String COLUMN_COVERNAME = "coverName";
		    
		    public static final String COLUMN_STATUS = "status";
		  }
	  
	  
	  
}
