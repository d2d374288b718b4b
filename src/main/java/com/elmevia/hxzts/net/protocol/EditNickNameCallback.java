/*
 * Receives EditNickNameConn's parsed result, or null on an empty or timed-out reply.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TEditNickNameData;

public interface EditNickNameCallback {

	public void EditNickNameResponse(TEditNickNameData data, boolean isTimeOut);
}
