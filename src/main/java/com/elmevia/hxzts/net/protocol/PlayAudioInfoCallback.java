package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TPlayAudioInfoData;

/**   
 * 音频内容查询接口 
 */

public interface PlayAudioInfoCallback {

	/**
	 * 播放音频数据接收接口
	 * 
	 * @param tPlayAudioInfoClientData
	 *            ：播放音频内容查询数据
	 * @param isTimeOutF
	 *            ：超时标识
	 */
	public void playAudioInfoResponse(TPlayAudioInfoData tPlayAudioInfoClientData, boolean isTimeOutF);
}
