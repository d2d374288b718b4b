/*
 * Receives ChannelClassConn's parsed category data, or null on an empty or timed-out reply.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TChannelClassData;

public interface ChannelClassCallback {
	public void channelClassResponse(TChannelClassData data, boolean isTimeOut);

}
