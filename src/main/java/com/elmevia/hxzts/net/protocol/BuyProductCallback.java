/*
 * Receives BuyProductConn's parsed purchase reply, or null when the reply is empty or timed out.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TBuyProductData;

public interface BuyProductCallback {
	
	public void buyProductResponse(TBuyProductData data, boolean isTimeOut);

}
