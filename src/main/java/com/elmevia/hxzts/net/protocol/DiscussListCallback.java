/*
 * Receives DiscussListConn's parsed comment page, or null on an empty or timed-out reply.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TDiscussListData;

public interface DiscussListCallback {
	public void discussListResponse(TDiscussListData data, boolean isTimeOut);
}
