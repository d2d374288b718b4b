package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TMainClassListData;

/**   
 * 主分类列表接口 
 */

public interface MainClassListCallback {

	/**
	 * 主分类列表数据接收接口
	 * 
	 * @param tProductListData
	 *            ：主分类列表数据
	 * @param isTimeOutF
	 *            ：超时标识
	 */
	public void mainClassListResponse(TMainClassListData tProductListData, boolean isTimeOutF);
}
