/*
 * Listener whose FeedBackResponse method takes a TFeedBackData and a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TFeedBackData;

public interface FeedBackCallback {
	public void FeedBackResponse(TFeedBackData data, boolean isTimeOut);

}
