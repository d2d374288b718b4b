/*
 * Delivers the result of a registration, or null, together with a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TRegisterData;

public interface RegisterCallback {
	public void userRegisterResponse(TRegisterData data, boolean istimeout);
}
