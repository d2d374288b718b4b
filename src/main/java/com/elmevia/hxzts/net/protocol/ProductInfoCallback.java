/*
 * Callback that receives product info data and whether the request timed out.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProductInfoData;

public interface ProductInfoCallback {
	public void productInfoResponse(TProductInfoData data,boolean isTimeOut);
}
