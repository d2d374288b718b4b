package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TMyBuyRecordData;

/**
 * 购买记录接口 
 */

public interface MyBuyRecordCallback {

	/**
	 * 购买记录数据接收接口
	 * 
	 * @param tMyBuyRecordData
	 *            ：购买记录数据
	 * @param isTimeOutF
	 *            ：超时标识
	 */
	public void myBuyRecordResponse(TMyBuyRecordData tMyBuyRecordData,
			boolean isTimeOutF);
}
