package com.elmevia.hxzts.net.protocol;

/**
 * Callbacks for one audio download keyed by id; only the error callback has no id.
 */
public interface AudioDownLoadCallback {
	
	/**
	 * 下载进度
	 * @param id
	 * @param el
	 */
	public void audioProgressUpdate(int id, int el);
	
	/**
	 * 停止下载
	 * @param id
	 * @param error
	 */
	public void audioDownLoadOnClose(int id, int error);
	
	/**
	 * 下载暂停
	 * @param id
	 * @param j
	 */
	public void audioDownLoadOnPause(int id, int j);
	
	/**
	 * 下载完毕
	 * 
	 */
	public void audioDownLoadFinish(int id, int i);
	
	/**
	 * 下载错误
	 */
	public void audioDownLoadOnError(int error);

}
