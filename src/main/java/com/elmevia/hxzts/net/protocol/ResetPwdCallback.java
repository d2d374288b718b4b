/*
 * Delivers the result of a password reset, or null, together with a timeout flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TResetPwdData;

public interface ResetPwdCallback {
	public void ResetPwdResponse(TResetPwdData data, boolean istimeout);
}
