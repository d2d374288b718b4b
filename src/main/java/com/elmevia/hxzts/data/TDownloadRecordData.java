package com.elmevia.hxzts.data;

import java.io.Serializable;

/**
 * One row of the download table. It travels in broadcast intents, so it is Serializable.
 */
public class TDownloadRecordData implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bookId = "";
	public String bookname = "";
	public String volumenum = "";
	public String filename = "";
	public String fileId = "";
	public String author = "";
	public String alltime = "";
	public String coverurl = "";
	public String url = "";
	public String nextFileId = "";
	/** 1 单集下载，2 全集下载 */
	public int all = 0;
	/** 已下载的字节数 */
	public int downsize = 0;
	/** 3 为等待下载 */
	public int iconState = 0;
	public int status = 0;
	/** 1 为离线播放的当前集 */
	public int offLineCurrent = 0;
	/** 文件大小，单位 MB */
	public float filesize = 0;

	public TDownloadRecordData(){
		
	}
}
