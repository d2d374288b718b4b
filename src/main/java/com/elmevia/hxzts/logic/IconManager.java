/*
 * Caches cover images on storage and manages that cache. A bitmap downloaded from a URL is written
 * as a PNG named after the URL's last path segment, either under <storage root>/hxzts/icon or in a
 * sibling listenCollectDownload folder. Lookups return a path only for a cached file larger than
 * 10 bytes. Clearing walks the icon folder and deletes files, reporting to a Handler as PREPAER,
 * then SETPROGRESS per file, then END, while updating the shared size fields under obj.
 * copyToOtherFolder copies the covers named by play, favorite and download records into a copyIcon
 * folder, and copyAndDeleteFiles, which needs that call first, copies them back and removes the
 * folder.
 */
package com.elmevia.hxzts.logic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.elmevia.hxzts.data.TData;
import com.elmevia.hxzts.data.TDownloadRecordData;
import com.elmevia.hxzts.data.TPlayRecordData;
import com.elmevia.hxzts.data.TSaveRecordData;
import com.elmevia.hxzts.database.DBAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 图片管理
 */
public class IconManager {
	
	static String TAG = IconManager.class.getSimpleName();
	/**
	 * Target for clear-progress messages; clearIconFiles sets it and clearFile reads it, so
	 * clearFile needs it set first.
	 */
	public	Handler mHandler;
	/**
	 * Handler message codes: PREPAER carries the total size before deletion, SETPROGRESS follows
	 * each deleted file, and END closes the run.
	 */
	public final static int PREPAER = 1;
	public final static int SETPROGRESS = 2;
	public final static int END = 3;
	
	/**
	 * Record types passed to deleteListenCollectDownloadIcon; each one selects which other two
	 * tables recordIsExists checks.
	 */
	public final static int LISTEN=1;			// 听
	public final static int COLLECT=2;			// 藏
	public final static int DOWNLOAD=3;			// 下载		
	
	/**
	 * Keys of the Hashtable sent as the message obj; under FILESIZE_L, PREPAER carries the total
	 * bytes, while SETPROGRESS carries the bytes cleared so far.
	 */
	public class Prepare {
		public final static String FILESIZE_L = "filesize_l";
		public final static String FILESIZE_S = "filesize_s";
	}
	
	private static IconManager instance = null;
	/**
	 * Lock held while individual files are summed or deleted, guarding the size fields below.
	 */
	public Object obj = new Object();
	public String filesize_s = "";
	/**
	 * Remaining bytes during a clear: it starts at the measured folder size and drops by each
	 * deleted file's length, while clearFilesize_l counts the bytes removed.
	 */
	public long filesize_l = 0;
	public long clearFilesize_l = 0;
	/**
	 * Holds the last folder getPath resolved; every getPath call rewrites it.
	 */
	private String iconPath = "";
	private Vector<String> icons;
	private String copyFilePath="/copyIcon";
	private String defaultFilePath="/icon";
	/**
	 * Evaluated once, at construction, and relies on declaration order: defaultFilePath must
	 * already be set or the path would end in hxztsnull, and iconPath must be initialized above or
	 * its "" initializer would overwrite what getPath just stored.
	 */
	private String defaultImageFolderPath = getPath();
	private String listenCollectDownloadFolder = "/listenCollectDownload";// 听，藏，下载的封面保存文件夹
	
	
	private IconManager() {
	}
	
	/**
	 * Lazily creates the single instance without locking; the first call also creates the icon
	 * folder through getPath.
	 */
	public static IconManager getInstance() {
		if ( instance == null )
			instance = new IconManager();
		
		return instance;
	}
	
	/**
	 * Downloads and decodes the image, then caches it in the default folder through setIcon.
	 * Returns null for an empty URL, an undecodable stream, a malformed URL or an I/O failure; the
	 * connect timeout is 5000 ms.
	 */
	public Bitmap getConnimage(String urlString) {
		Bitmap bm = null;
		InputStream iStream = null;
		URLConnection urlConnection = null;
		if (!TextUtils.isEmpty(urlString) && urlString.length() > 0) {
			try {
				URL url = new URL(urlString);
				urlConnection = url.openConnection();
				urlConnection.setConnectTimeout(5000);
				urlConnection.connect();
				iStream = urlConnection.getInputStream();
				bm = BitmapFactory.decodeStream(iStream);
				if(bm == null)
					return null;
				
				setIcon(urlString, bm);
				return bm;
				
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(iStream != null){
					try {
						iStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
		return null;
		}
	
	public void setIcon(String urlString, Bitmap bm){
		setIcon(urlString, bm, "");
	}
	
	/**
	 * Writes bm as a PNG into pathString, or into the default folder when pathString is empty. An
	 * existing file is never overwritten, so a second call for the same name keeps the first
	 * image.
	 */
	public void setIcon(String urlString, Bitmap bm, String pathString){
		if (!TextUtils.isEmpty(urlString) && urlString.length() > 0) {
			String iconName = urlString.substring(urlString.lastIndexOf("/") + 1);// 此图片名字
			System.out.println("iconName ="+iconName);
			
			String localFolderPath = defaultImageFolderPath;/** 返回保存默认图标的地址 */  		
			if(!TextUtils.isEmpty(pathString))
				localFolderPath = pathString;
			
			System.out.println("getPath() ="+localFolderPath);
			if (localFolderPath.length() > 0) {
				File imageFolder = new File(localFolderPath);
				if (!imageFolder.exists()) {
					imageFolder.mkdirs();// 创建路径
				}
				
				try {
					File iconFile = new File(localFolderPath + "/" + iconName);
					if (!iconFile.exists()) {
						iconFile.createNewFile();
						FileOutputStream fos = new FileOutputStream(iconFile);// 空文件上需要存图片
						// If compress or flush throws, saved stays false and the half-written file
						// is removed, so later lookups won't find it.
						boolean saved = false;
						try {
							// PNG ignores the quality argument, and the file holds PNG data
							// whatever extension the URL name has.
							bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
							fos.flush();
							saved = true;
						} finally {
							try {
								fos.close();
							} finally {
								if (!saved)
									iconFile.delete();
							}
						}
					}
					
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns the cached file's path in the default folder, or an empty string when the file is
	 * missing or too small. getPath runs on each call and recreates the folder if it is gone.
	 */
	public String getIcon(String urlString) {
		String imagePath = "";
		if (!TextUtils.isEmpty(urlString) && urlString.length() > 0) {
			String iconName = urlString.substring(urlString.lastIndexOf("/") + 1);// 此图片名字
			System.out.println("iconName ="+iconName);
			
			String localFolderPath = getPath();/** 返回保存默认图标的地址 */  		
			System.out.println("getPath() ="+localFolderPath);
			if (localFolderPath.length() > 0) {
				boolean flag = fileIsExists(localFolderPath + "/" + iconName);/** 判断默认图标是否存在 */
				if (flag) {
					imagePath = localFolderPath + "/" + iconName;
				}
			}
		}
		return imagePath;
	}
	
	/**
	 * True only for a file over 10 bytes. A file of 10 bytes or less is deleted as a side effect,
	 * so callers see it as not cached and may download it again.
	 */
	private boolean fileIsExists(String path){
		boolean flag = false;
		File f = new File(path);
		if(null != f && f.exists()){
			long lenght = f.length();
			if(lenght > 10)
				flag = true;
			else
				f.delete();
		}
		
		return flag;
	}
	
	/**
	 * Picks <external storage>/hxzts/icon when external storage is mounted, else hxzts/icon under
	 * the data directory. It creates the folder if needed and stores the result in iconPath.
	 */
	private String getPath() {		
		if(Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
			File SDFile = Environment.getExternalStorageDirectory();// 获取外部存储的根目录
			File sdIconFile = new File(SDFile.getAbsolutePath() + "/" + "hxzts"+defaultFilePath);
			if(!sdIconFile.exists()) {
				sdIconFile.mkdirs();
			}
			iconPath = SDFile.getAbsolutePath() + "/" + "hxzts"+defaultFilePath;
		}else {
			Environment.getDataDirectory();// 获取data目录
			File iconFile = new File(Environment.getDataDirectory(), "hxzts"+defaultFilePath);
			if (!iconFile.exists() ){
				iconFile.mkdirs();
			}
			iconPath = iconFile.getPath();// 获取当前目录
		}
		
		return iconPath;
	}
	
	/**
	 * Tries the cached file first, then the network. When w and h are both 0, ScaleImage gets 1,
	 * 1; otherwise ScaleImageTo gets w, h. An empty coverPath gives the NormalCoverId resource.
	 */
	public Bitmap getCoverBitmap(Context context, String coverPath,float w,float h,int NormalCoverId) {
		Bitmap result = null;
		if (!TextUtils.isEmpty(coverPath)) {
			String coverImage = getIcon(coverPath);			
			if(!TextUtils.isEmpty(coverImage)) {
				
				if(w == 0 && h == 0)
					result = TData.getInstance().ScaleImage(BitmapFactory.decodeFile(coverImage), 1, 1);
				else
					result = TData.getInstance().ScaleImageTo(BitmapFactory.decodeFile(coverImage), w, h);
				
			}else {
				
				// Network fallback; getConnimage also writes the download into the cache, so the
				// next call for this path takes the file branch.
				if(w == 0 && h == 0)
					result = TData.getInstance().ScaleImage(getConnimage(coverPath), 1, 1);
				else
					result = TData.getInstance().ScaleImageTo(getConnimage(coverPath), w, h);
			}
		}else {
			result = BitmapFactory.decodeResource(context.getResources(), NormalCoverId);
		}
		return result;
	}
	
	/** 计算缓存文件大小 */ 
	public long getFolderSize(File file) throws Exception{
		long size = 0;
		File[] fileList = file.listFiles();
		
		for (File f : fileList) {
			if (f.isDirectory()) {
				size = size + getFolderSize(f);
				
			} else {
				synchronized (obj) {
					size = size + f.length();
				}
			}
		}
		
		return size;
	}
	
	/**
	 * Formatted size of the current icon folder; for example, 1536 bytes gives 1.50K.
	 */
	public String getIconFolderSize(){
		return FormetFileSize(getIconFolderSize(getPath()));
	}
	
	/** 计算缓存文件大小 */
	public long getIconFolderSize(String path) {
		long filesize = 0;
		File clearFile = new File(path);
		if (clearFile.exists()) {
			if (clearFile.isDirectory()) {
				try {
					filesize = getFolderSize(clearFile);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "不存在此文件夹");
			clearFile.mkdirs();
		}
		return filesize;
	}
	
	/** 格式化文件大小 */
	public String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#.00");
		String fileSizeString = "";
		if (fileS < 1024) {
			fileSizeString = df.format((double) fileS);
			if(fileSizeString.equals(".00")) fileSizeString = "0" + fileSizeString;
			fileSizeString += "B";
		} else if (fileS < 1048576) {
			fileSizeString = df.format((double) fileS / 1024);
			fileSizeString += "K";
		} else if (fileS < 1073741824) {
			fileSizeString = df.format((double) fileS / 1048576);
			fileSizeString += "M";
		} else {
			fileSizeString = df.format((double) fileS / 1073741824);
			fileSizeString += "G";
		}
		return fileSizeString;
	}
	
	
	/** 清除缓存文件 */
	public void clearIconFiles(Handler handler) {
		mHandler = handler;
		String filePath = getPath();
		filesize_l = getIconFolderSize(filePath);
		filesize_s = FormetFileSize(filesize_l);	
		Log.e(TAG, "filesize_l = "+filesize_l+" "+"filesize_s = "+filesize_s);
		// Reset so that SETPROGRESS counts only this run's deletions.
		clearFilesize_l = 0;
		Hashtable<String, Object> p = new Hashtable<String, Object>();
		p.put(Prepare.FILESIZE_L, filesize_l);
		p.put(Prepare.FILESIZE_S, filesize_s);
        mHandler.obtainMessage(IconManager.PREPAER, p).sendToTarget();
		Log.e(TAG, "prepare");
		clearFile(new File(filePath));
		Log.e(TAG, "filesize_l = "+filesize_l+" "+"filesize_s = "+filesize_s);
		mHandler.obtainMessage(IconManager.END).sendToTarget();
		Log.e(TAG, "end");
	}
	
	/** 删除缓存文件 */
	public void clearFile(File clearFile){
		if(clearFile.exists() && clearFile.isDirectory()) {
			File[] fileList = clearFile.listFiles();
			for (File f : fileList) {
				if(f.exists() && f.isFile()) {
					synchronized (obj) {
						// Length is read before deletion, since a deleted file reports 0.
						long length = f.length();
						// A failed delete is retried once; neither outcome sends progress or
						// changes the counters.
						if(!f.delete()) {
							f.delete();
						}else {
							filesize_l = filesize_l-length;
							filesize_s = FormetFileSize(filesize_l);
							clearFilesize_l = clearFilesize_l+length;
							Hashtable<String, Object> p = new Hashtable<String, Object>();
							p.put(Prepare.FILESIZE_L, clearFilesize_l);
							p.put(Prepare.FILESIZE_S, filesize_s);
				            mHandler.obtainMessage(IconManager.SETPROGRESS, p).sendToTarget();
						}
					}
				}else {
					try {
						clearFile(f);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}else {
			Log.e(TAG, "不存在此文件夹");
			clearFile.mkdirs();
		}
	}
	
	/** 
	 * 复制和删除文件
	 * */
	public boolean copyAndDeleteFiles() {
		boolean result = false;
		Log.e(TAG, "复制和删除文件 开始");
		if (icons.size()==0) {
			Log.e(TAG, "没有文件可以复制");
			return result;
		}
			
		
		if (iconPath == null) {
			iconPath = getPath();
		}
		// Parent of the icon folder: .../hxzts/icon gives .../hxzts, so copyPath becomes
		// .../hxzts/copyIcon.
		String localPath = iconPath.substring(0,iconPath.lastIndexOf("/"));
		String copyPath = localPath+copyFilePath;
		if(copyFiles(copyPath, iconPath, icons)){
			// deleteFile removes files only, so the emptied folder needs its own delete
			// afterwards.
			File copyfile = new File(copyPath);		
			/** 删除文件 */
			deleteFile(copyfile);
			/** 删除文件夹 */
			copyfile.delete();	
			result = true;
		}
			
		return result;
	}
	
	/**
	 * Removes every file under f recursively but keeps all directories, including f itself.
	 */
	public void deleteFile(File f){
		if(f!=null && f.exists()){
			if(f.isDirectory()){
				for (File file : f.listFiles()) {
					deleteFile(file);
				}
			}else {
				f.delete();
			}
		}
	}
	
	
	/** 
	 * 复制文件到其他文件夹
	 * @see 为需要PLAY，FAVORITE，DOWNLOAD数据库查询对应图片的名字，返回图片的名字vector，然后在复制文件的时候，找到相应图片，进行复制
	 * */
	public boolean copyToOtherFolder() {
		boolean result = false;
		this.icons = new Vector<String>();
		icons = searchPlayRecord(icons);// Play记录内的图片	
		icons = searchFavorite(icons);// FAVORITE记录内的图片		
		icons = searchDownLoad(icons);// DOWNLOAD记录内的图片	
		
		if (icons.size()==0) {
			Log.e(TAG, "没有图片要复制");
			return result;
		}
		
		if (iconPath == null) {
			iconPath = getPath();
		}
		String localPath = iconPath.substring(0,iconPath.lastIndexOf("/"));
		String copyPath = localPath+copyFilePath;
		if(copyFiles(iconPath, copyPath, icons))
			result = true;
		
		return result;
	}
	
	
	/** 
	 * @param icons 需要复制的文件名字的集合的vector
	 * */
	private boolean copyFiles(String iconLocalPath, String copyPath, Vector<String> icons){
		FileInputStream fis = null;
		FileOutputStream fos = null;
		
		boolean result = false;
		if(icons.size()==0) return result;
		
		File copyfile = new File(copyPath);		
		if (!copyfile.exists()) {
			copyfile.mkdirs();
		}
		
		for (String iconname : icons) {
			try {
				// 复制的文件
				File newFile = new File(copyfile, iconname);
				if (!newFile.exists()) {
					newFile.createNewFile();
				}
				File file = new File(iconLocalPath, iconname);
				fis = new FileInputStream(file);
				fos = new FileOutputStream(newFile);
				// The whole file passes through a single buffer sized by available().
				byte[] buf = new byte[fis.available()];
				fis.read(buf);// 读取文件内容放入缓冲流
				fos.write(buf);// 写入以缓冲流
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null)
						fis.close();
					if (fos != null)
						fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		result = true;
		Log.e(TAG, "复制文件结束");
		return result;
	}
	
	/**
	* @return Vector ：包含专辑图片名字的集合
	* @see 找到语音历史播放的专辑图片名字 */
	public Vector<String> searchPlayRecord(Vector<String> iconsVector){
		// 数据库查询历史播放对应的图片名字
		TPlayRecordData[] mPlayRecord = DBAdapter.getInstance().selectPlayRecordRow();
		for (TPlayRecordData data : mPlayRecord) {
			iconsVector.add(getIconName(data.url));
		}
		return iconsVector;
		
	}
	
	/**
	* @return String 图片名字
	* @see 获得图片名字*/
	public String getIconName(String url) {
		String imageName = "";
		// 为了得到 1.jpg
		imageName = url.substring(url.lastIndexOf("/") + 1);
		
		return imageName;
	}
	
	/**
	* @return Vector ：包含专辑图片名字的集合
	* @see 找到收藏内所有专辑图片 */
	public Vector<String> searchFavorite(Vector<String> iconsVector){
		// 数据库查询收藏对应的图片名字
		TSaveRecordData[] mSaveRecord = DBAdapter.getInstance().selectFavoriteRow();
		for (TSaveRecordData data : mSaveRecord) {
			iconsVector.add(getIconName(data.url));
		}
		return iconsVector;
		
	}
	
	/**
	* @return Vector ：包含专辑图片名字的集合
	* @see 找到下载内所有封面图片 */
	public Vector<String> searchDownLoad(Vector<String> iconsVector){
		// 数据库查询下载对应的图片名字
		List<TDownloadRecordData> mDownloadRecord = DBAdapter.getInstance().selectDownloadRecord();
		
		// Download rows contribute their coverurl, not a url field.
		for (TDownloadRecordData data : mDownloadRecord) {
			iconsVector.add(getIconName(data.coverurl));
		}
		
		return iconsVector;		
	}

	/**
	 * Parent of the default folder as fixed at construction, e.g. .../hxzts; unlike getPath, it
	 * doesn't follow later storage changes.
	 */
	String getIconParentPath(){
		return defaultImageFolderPath.substring(0,defaultImageFolderPath.lastIndexOf("/"));
	}
	
	/**
	 * Gives .../hxzts/listenCollectDownload, a sibling of the icon folder, so clearing the icon
	 * folder leaves it alone.
	 */
	public String getListenCollectDownloadPath (){
		return getIconParentPath() + listenCollectDownloadFolder;
	}
	
	// 下载听收藏的数据封面
	public String getListenCollectDownloadIconPath(String urlString) {
		String imagePath = "";
		if (!TextUtils.isEmpty(urlString) && urlString.length() > 0) {
			String iconName = urlString.substring(urlString.lastIndexOf("/") + 1);// 此图片名字
			System.out.println("iconName ="+iconName);
			
			String localFolderPath = getListenCollectDownloadPath();/** 返回保存默认图标的地址 */  		
			System.out.println("getPath() ="+localFolderPath);
			if (localFolderPath.length() > 0) {
				boolean flag = fileIsExists(localFolderPath + "/" + iconName);/** 判断默认图标是否存在 */
				if (flag) {
					imagePath = localFolderPath + "/" + iconName;
				}
			}
		}
		return imagePath;
	}
	
	/**
	 * Downloads only when no usable cached copy exists, then saves the image into the
	 * listenCollectDownload folder; a failed download is only logged.
	 */
	public void saveListenCollectDownloadImage(String url) {
		Log.e(TAG, "saveListenCollectDownloadImage ");
		// 如果本地保存的图片 为 null，则再去下载
		if (TextUtils.isEmpty(getListenCollectDownloadIconPath(url))) {
			Bitmap bmp = getBitmapFromUrl(url);
 			if (bmp != null) {
				Log.e(TAG, "saveListenCollectDownloadImage 网络图片 不 为空,则去保存");
				// 保存网络bitmap
				setIcon(url, bmp, getListenCollectDownloadPath());// 存入的图片地址
				
			} else {
				Log.e(TAG, "saveListenCollectDownloadImage 网络图片为空");
			}
		} else {
			Log.e(TAG, "url = " + url + " 已存在");
		}
	}
	
	/**
	 * Like getConnimage, but it caches nothing and opens an HttpURLConnection. Returns null on an
	 * empty URL or any failure, and disconnects once a stream was opened.
	 */
	public Bitmap getBitmapFromUrl(String urlString) {
		Log.e(TAG, "getBitmapFromUrl : urlString = " + urlString);
		Bitmap bm = null;
		InputStream iStream = null;
		HttpURLConnection httpConnection = null;
		if (!TextUtils.isEmpty(urlString)) {
			try {
				URL url = new URL(urlString);
				httpConnection = (HttpURLConnection) url.openConnection();
				httpConnection.setConnectTimeout(5000);
				httpConnection.connect();
				iStream = httpConnection.getInputStream();
				bm = BitmapFactory.decodeStream(iStream);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				httpConnection.disconnect();

				if (iStream != null) {
					try {
						iStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				e.printStackTrace();
			}
			if (iStream != null) {
				try {
					iStream.close();
					httpConnection.disconnect();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "urlStr = null");
		}
		return bm;
	}

	/** 
	 * 1：听或者2：藏或者3：下载表里，是否存在此 url记录
	 * 1,2都需要判断3，如果type=3，则是判断1,2里面的有无记录
	 */
	public void deleteListenCollectDownloadIcon(int type,String url) {
		// The cached cover is deleted only when neither of the other two tables references url; an
		// unknown type makes recordIsExists false, so the file is deleted.
		if (!recordIsExists(type, url)) {
			Log.e(TAG, url+"不存在");
			Log.e(TAG, "ListenCollectDownloadIconPath的地址是："+getListenCollectDownloadIconPath(url));
			deleteFile(new File(getListenCollectDownloadIconPath(url)));
		} else {
			Log.e(TAG, url+"存在,则不删除");
		}
	}
	
	/** 1:听(播放),2:收藏,3:下载 判断各自的表里 是否存在 url */
	private boolean recordIsExists(int type, String url) {
		boolean isExits = false;
		switch (type) {
		case LISTEN:
			isExits = listenRecordExist(url);
			break;
		case COLLECT:
			isExits = collectRecordExist(url);
			break;
		case DOWNLOAD:
			isExits = downLoadRecordExist(url);
			break;
		default:
			break;
		}		
		return isExits;
	}
	
	/** 1:听(播放) 判断 collect表和download表里 是否存在 url */
	private boolean listenRecordExist(String url) {
		boolean isExist = false;

		TSaveRecordData[] mSaveRecord = DBAdapter.getInstance().selectFavoriteRow();
		for (TSaveRecordData data : mSaveRecord) {
			if (TextUtils.equals(data.url, url)) {
				isExist = true;
				return isExist;
			}
		}
		
		// Download rows are matched by coverurl; favorite and play rows are matched by url.
		List<TDownloadRecordData> mDownloadRecord = DBAdapter.getInstance().selectDownloadRecord();
		for (TDownloadRecordData data : mDownloadRecord) {
			if (TextUtils.equals(data.coverurl, url)) {
				isExist = true;
				return isExist;
			}
		}
		
		return isExist;
	}
	
	/** 2:收藏 判断 listen表和download表里 是否存在 url */
	private boolean collectRecordExist(String url) {
		boolean isExist = false;
		
		// 数据库查询历史播放记录
		TPlayRecordData[] mPlayRecord = DBAdapter.getInstance().selectPlayRecordRow();
		for (TPlayRecordData data : mPlayRecord) {
			if (TextUtils.equals(data.url, url)) {
				isExist = true;
				return isExist;
			}
		}
		
		List<TDownloadRecordData> mDownloadRecord = DBAdapter.getInstance().selectDownloadRecord();
		for (TDownloadRecordData data : mDownloadRecord) {
			if (TextUtils.equals(data.coverurl, url)) {
				isExist = true;
				return isExist;
			}
		}
		
		return isExist;
	}
	
	/** 3:下载 判断 collect表和 listen表里 是否存在 url */
	private boolean downLoadRecordExist(String url) {
		boolean isExist = false;

		TSaveRecordData[] mSaveRecord = DBAdapter.getInstance().selectFavoriteRow();
		for (TSaveRecordData data : mSaveRecord) {
			if (TextUtils.equals(data.url, url)) {
				isExist = true;
				return isExist;
			}
		}
		
		// 数据库查询历史播放记录
		TPlayRecordData[] mPlayRecord = DBAdapter.getInstance().selectPlayRecordRow();
		for (TPlayRecordData data : mPlayRecord) {
			if (TextUtils.equals(data.url, url)) {
				isExist = true;
				return isExist;
			}
		}
		
		return isExist;
	}
	
}
