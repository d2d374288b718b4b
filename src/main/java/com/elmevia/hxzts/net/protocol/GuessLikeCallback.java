/*
 * Receives the parsed TGuseeLikeData reply and a read-failure flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TGuseeLikeData;

public interface GuessLikeCallback {
	abstract void guessLikeResponse(TGuseeLikeData tGuseeLikeData, boolean bReadFailed);
}
