/*
 * Delivers a ShareIntergralConn result: the parsed TShareIntegralData or null, plus the timeout
 * flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TShareIntegralData;

public interface ShareIntegralCallback {
	
	public abstract void shareIntegralResponse(
			TShareIntegralData tShareIntergralData , boolean isTimeOut);

}
