package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TProductAudioListData;

/**
 * Receives one page of audio list data, or null when the reply is empty or timed out.
 */
public interface ProductAudioListCallback {
	public void getProductAudioList(TProductAudioListData tProductAudioListData, boolean isTimeOut);
}
