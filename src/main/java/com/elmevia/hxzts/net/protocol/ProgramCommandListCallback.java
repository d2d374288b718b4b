/*
 * Receives parsed program comments, or null, along with whether the request timed out.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProgramCommandListData;

public interface ProgramCommandListCallback
{
	public void programCommandListResponse(TProgramCommandListData data, boolean isTimeOut);
}
