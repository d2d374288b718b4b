package com.elmevia.hxzts.net.protocol;

import com.elmevia.hxzts.data.TResetPwdData;

public interface ResetPwdCallback {
	public void ResetPwdponse(TResetPwdData data, boolean istimeout);
}
