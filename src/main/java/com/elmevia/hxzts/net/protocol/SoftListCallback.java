/*
 * Delivers a SoftListConn result: the parsed TSoftListData or null, plus the timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TSoftListData;

public interface SoftListCallback {
	
	public abstract void softListResponse(TSoftListData tSoftLstData, boolean isTimeOut);

}
