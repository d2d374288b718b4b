package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TMyBuyData;

/**
 * 购买记录接口 
 */

public interface MyBuyCallback {

	/**
	 * 购买记录数据接收接口
	 * 
	 * @param tMyBuyData
	 *            ：购买记录数据
	 * @param isTimeOutF
	 *            ：超时标识
	 */
	public void myBuyResponse(TMyBuyData tMyBuyData,
			boolean isTimeOutF);
}
