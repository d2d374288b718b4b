/*
 * Receives the comment submission outcome, or null, and whether the request timed out.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProgramCommandResultData;

public interface ProgramCommandResultCallback
{
	public void programCommandResultResponse(TProgramCommandResultData data, boolean isTimeOut);
}
