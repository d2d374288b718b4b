/*
 * Receives the parsed product list page, or null, plus a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProductListData;

public interface ProductListCallback
{
	public void productListResponse(TProductListData tProductListData, boolean isTimeOut);	
}
