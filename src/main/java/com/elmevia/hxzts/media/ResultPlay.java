/*
 * Callback for buffering start and end, and for a playback end reported with a numeric type.
 */
package com.elmevia.hxzts.media;

public interface ResultPlay {

	 /**开始缓冲*/
	public void load();
	
	/**缓冲结束*/
	public void unLoad();
	
	/**播放结束*/
	public void resultPlayType(int type);
}
