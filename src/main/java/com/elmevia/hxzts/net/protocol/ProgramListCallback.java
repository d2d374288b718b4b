/*
 * Delivers a parsed program list, or null, together with a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProgramListData;

public interface ProgramListCallback {
	public void programListResponse(TProgramListData data, boolean istimeout);
}
