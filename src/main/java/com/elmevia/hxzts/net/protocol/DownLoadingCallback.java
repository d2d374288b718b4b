/*
 * Receives DownLoadingConn's parsed audio details, or null on an empty or timed-out reply.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TDownLoadAudioData;

public interface DownLoadingCallback {
	
	public void getDownLoadAudioResponse(TDownLoadAudioData data, boolean isTimeOut);
}
