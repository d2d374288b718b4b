/*
 * Delivers a SelectAlipayConn result: the parsed data, or null, plus the timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TSelectAlipayData;

public interface SelectAlipayCallback {

	public abstract void selectAlipayResponse(TSelectAlipayData tSelectAlipayData,
			boolean isTimeOut);

}
