/*
 * Delivers a ShareMsgConn result: the parsed TShareMsgData or null, plus the timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TShareMsgData;

public interface ShareMsgCallback {
	
	public abstract void shareMsgResponse(TShareMsgData tShareMsgData, boolean isTimeOut);

}
