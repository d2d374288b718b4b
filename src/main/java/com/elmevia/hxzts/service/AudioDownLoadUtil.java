/*
 * Builds the download folder path, on external storage when it is mounted and otherwise under a
 * relative path, and checks for or deletes files in it by id.
 */
package com.elmevia.hxzts.service;

import android.os.Environment;

import java.io.File;

public class AudioDownLoadUtil {
	
	/*
	 * 获取下载路径
	 */
	static String appPath = "data/data/com.elmevia.hxzts/";
	static String sDFilePath = "android/" + appPath + "app_downLoadFile";
	static String unSDFilePath = appPath + "app_downLoadFile";
	/**
	 * Each call creates the folder if missing, so isFileExist and deleteFile may create it too.
	 * The fallback path is relative and resolves against the process working directory.
	 */
	public static String getDownLoaderPath()
	{
		String downLoaderPath = "" ;
		File destDir ;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			File sDFile = Environment.getExternalStorageDirectory() ;
			destDir = new File(sDFile.getAbsolutePath()+"/"+sDFilePath) ;
			if(!destDir.exists())
			{
				destDir.mkdirs() ;
			}
			
		}else
		{
			destDir = new File(unSDFilePath) ;
			if(!destDir.exists())
				destDir.mkdirs() ;
		}
		downLoaderPath = destDir.getPath() ;
		return downLoaderPath ;
	}
	/*
	 * 判断是否有此文件
	 */
	public static boolean isFileExist(String fileId)
	{
		File file = new File(getDownLoaderPath()+"/"+fileId) ;
		return file.exists() ;
	}
	/**
	 * 删除文件
	 */
	public static void deleteFile(String fileID)
	{
		File file = new File(getDownLoaderPath()+"/"+fileID) ;
	    if (file.exists())
	    	file.delete() ;
	}
}
