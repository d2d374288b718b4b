/*
 * Receives the parsed integral lookup result and a read-failure flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TFindIntegralData;

public interface FindIntegralCallback {
	abstract void findIntegralResponse(TFindIntegralData tFindIntegralData, boolean bReadFailed);
	
}
