package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TVersionCheckData;

/**
 * Receives the parsed version data and whether the request timed out.
 */
public interface VersionCheckCallback
{
	/**
	 * 回调函数
	 * @param tVersionCheckData   数据
	 * @param isTimeOut
	 */
	public void versionCheckResponse(TVersionCheckData tVersionCheckData, boolean isTimeOut);

}
