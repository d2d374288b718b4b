/*
 * Receives the parsed TLoginData login reply and a read-failure flag.
 */
package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TLoginData;

public interface LoginCallback {
	abstract void loginResponse(TLoginData loginData, boolean bReadFailed);
}
