/*
 * Listener that receives a TPlayAudioInfoData through its single audioPlay method.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TPlayAudioInfoData;

public interface AudioPlayCallback {

	public void audioPlay(TPlayAudioInfoData audioData);
}
