package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProductDiscussResultData;

/**
 * Receives the comment submission result, or null when the reply is empty or timed out.
 */
public interface ProductDiscussResultCallback {
	public void productDiscussResultResponse(
			TProductDiscussResultData tProductCommandResultData, boolean isTimeOut);
}
