/*
 * Receives RadioPlayer codes: 1 playback started, 2 interrupted, 4 stream lost.
 */
package com.elmevia.hxzts.media.radio;

public interface RadioResultPlay {

	public void resultPlayType(int resultType);
	
}
